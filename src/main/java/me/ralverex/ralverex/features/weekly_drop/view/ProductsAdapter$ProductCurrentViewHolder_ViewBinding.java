/*
 * Adds a current item's counter, two subscription plates and two price badges to what the
 * previous-and-current binding sets. super binds the two products and claimed marks first, then
 * these five fields are found in the same source. unbind nulls these five before letting super
 * clear the shared ones.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class ProductsAdapter$ProductCurrentViewHolder_ViewBinding extends ProductsAdapter$ProductPreviousCurrentViewHolder_ViewBinding {
  /**
   * This reference is held apart from the parent's so that unbind can reach the five fields of the
   * subclass.
   */
  private ProductsAdapter.ProductCurrentViewHolder target;

  public ProductsAdapter$ProductCurrentViewHolder_ViewBinding(final ProductsAdapter.ProductCurrentViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // A missing or mistyped view throws IllegalStateException after super has already filled the
    // base fields.
    target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", CounterView.class);
    target.viewSubscriptionPlate0 = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate_0, "field 'viewSubscriptionPlate0'", MainFragmentCurrentProductSubscriptionPlate.class);
    target.viewSubscriptionPlate1 = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate_1, "field 'viewSubscriptionPlate1'", MainFragmentCurrentProductSubscriptionPlate.class);
    target.viewBadge0 = Utils.findRequiredViewAsType(source, R.id.view_badge_0, "field 'viewBadge0'", PriceBadgeView.class);
    target.viewBadge1 = Utils.findRequiredViewAsType(source, R.id.view_badge_1, "field 'viewBadge1'", PriceBadgeView.class);
  }

  @Override
  public void unbind() {
    ProductsAdapter.ProductCurrentViewHolder target = this.target;
    // Throws on a repeat call before super.unbind runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCounter = null;
    target.viewSubscriptionPlate0 = null;
    target.viewSubscriptionPlate1 = null;
    target.viewBadge0 = null;
    target.viewBadge1 = null;

    super.unbind();
  }
}
