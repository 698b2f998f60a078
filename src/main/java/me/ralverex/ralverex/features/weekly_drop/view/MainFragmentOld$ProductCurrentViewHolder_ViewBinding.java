/*
 * Fills a current-product row holder with its background, product card, claimed mark, subscription
 * plate and price badge, all found in source, and nulls them again on unbind. No listeners are
 * set, so unbind only clears fields and may run only once.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentOld$ProductCurrentViewHolder_ViewBinding implements Unbinder {
  private MainFragmentOld.ProductCurrentViewHolder target;

  public MainFragmentOld$ProductCurrentViewHolder_ViewBinding(final MainFragmentOld.ProductCurrentViewHolder target, View source) {
    this.target = target;

    // The background is kept as a plain View, while every other field below is checked against its
    // class.
    target.viewProductBg = Utils.findRequiredView(source, R.id.view_product_bg, "field 'viewProductBg'");
    // Each typed lookup fails with IllegalStateException unless the view found is an instance of
    // the given class.
    target.viewProduct = Utils.findRequiredViewAsType(source, R.id.view_product, "field 'viewProduct'", MainFragmentCurrentProductLayoutOld.class);
    target.viewClaimed = Utils.findRequiredViewAsType(source, R.id.view_claimed, "field 'viewClaimed'", MainFragmentPreviousCurrentProductsClaimed.class);
    target.viewSubscriptionPlate = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate, "field 'viewSubscriptionPlate'", MainFragmentCurrentProductSubscriptionPlate.class);
    target.viewBadge = Utils.findRequiredViewAsType(source, R.id.view_badge, "field 'viewBadge'", PriceBadgeView.class);
  }

  @Override
  public void unbind() {
    MainFragmentOld.ProductCurrentViewHolder target = this.target;
    // Once target is null, any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewProductBg = null;
    target.viewProduct = null;
    target.viewClaimed = null;
    target.viewSubscriptionPlate = null;
    target.viewBadge = null;
  }
}
