/*
 * Fills MainFragmentCurrentProductParentLayout's five child fields from source by id, all of them
 * required, so a missing id throws. unbind nulls them and refuses a second call. The layout
 * reaches this class by calling ButterKnife.bind(this) in onFinishInflate.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentCurrentProductParentLayout_ViewBinding implements Unbinder {
  private MainFragmentCurrentProductParentLayout target;

  public MainFragmentCurrentProductParentLayout_ViewBinding(MainFragmentCurrentProductParentLayout target,
      View source) {
    this.target = target;

    // Product and background views are bound as plain Views with no type check.
    target.viewProduct = Utils.findRequiredView(source, R.id.view_product, "field 'viewProduct'");
    target.viewProductBg = Utils.findRequiredView(source, R.id.view_product_bg, "field 'viewProductBg'");
    // The other three are type-checked and throw if the view at the id has another class.
    target.viewClaimed = Utils.findRequiredViewAsType(source, R.id.view_claimed, "field 'viewClaimed'", MainFragmentPreviousCurrentProductsClaimed.class);
    target.viewSubscriptionPlate = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate, "field 'viewSubscriptionPlate'", MainFragmentCurrentProductSubscriptionPlate.class);
    target.viewBadge = Utils.findRequiredViewAsType(source, R.id.view_badge, "field 'viewBadge'", PriceBadgeView.class);
  }

  @Override
  public void unbind() {
    MainFragmentCurrentProductParentLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewProduct = null;
    target.viewProductBg = null;
    target.viewClaimed = null;
    target.viewSubscriptionPlate = null;
    target.viewBadge = null;
  }
}
