/*
 * Binds the five child fields of MainFragmentSpecialProductParentLayoutOld by id, throwing through
 * ButterKnife's required-view helpers if an id is missing or has the wrong type, and nulls those
 * fields again on unbind.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentSpecialProductParentLayoutOld_ViewBinding implements Unbinder {
  private MainFragmentSpecialProductParentLayoutOld target;

  public MainFragmentSpecialProductParentLayoutOld_ViewBinding(MainFragmentSpecialProductParentLayoutOld target,
      View source) {
    this.target = target;

    target.viewProduct = Utils.findRequiredViewAsType(source, R.id.view_special_product, "field 'viewProduct'", MainFragmentSpecialProductLayoutOld.class);
    target.viewSubscriptionPlate = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate, "field 'viewSubscriptionPlate'", MainFragmentCurrentProductSubscriptionPlate.class);
    target.viewProductBg = Utils.findRequiredView(source, R.id.view_product_bg, "field 'viewProductBg'");
    target.viewBadge = Utils.findRequiredViewAsType(source, R.id.view_badge, "field 'viewBadge'", SpecialPriceBadgeView.class);
    target.viewClaimed = Utils.findRequiredViewAsType(source, R.id.view_claimed, "field 'viewClaimed'", MainFragmentPreviousCurrentProductsClaimed.class);
  }

  @Override
  public void unbind() {
    MainFragmentSpecialProductParentLayoutOld target = this.target;
    // Because target is cleared first, a repeated unbind fails with IllegalStateException rather
    // than running the field clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewProduct = null;
    target.viewSubscriptionPlate = null;
    target.viewProductBg = null;
    target.viewBadge = null;
    target.viewClaimed = null;
  }
}
