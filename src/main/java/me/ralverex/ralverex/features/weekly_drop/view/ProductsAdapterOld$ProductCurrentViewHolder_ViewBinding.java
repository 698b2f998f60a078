/*
 * Binds the counter, subscription plates, price badges and two product views of a
 * ProductsAdapterOld.ProductCurrentViewHolder, and turns a click on either product view into a
 * call on the holder. The superclass constructor binds its own fields on the same holder first.
 * unbind nulls the fields, takes the click listeners off the two views, then lets the superclass
 * clear its part.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class ProductsAdapterOld$ProductCurrentViewHolder_ViewBinding extends ProductsAdapterOld$ProductPreviousCurrentViewHolder_ViewBinding {
  private ProductsAdapterOld.ProductCurrentViewHolder target;
  /**
   * The clickable views are kept here, apart from the holder's fields, so unbind can still reach
   * them to remove their listeners after those fields are nulled.
   */
  private View viewViewProduct0;
  private View viewViewProduct1;

  public ProductsAdapterOld$ProductCurrentViewHolder_ViewBinding(final ProductsAdapterOld.ProductCurrentViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", CounterView.class);
    target.viewSubscriptionPlate0 = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate_0, "field 'viewSubscriptionPlate0'", MainFragmentCurrentProductSubscriptionPlate.class);
    target.viewSubscriptionPlate1 = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate_1, "field 'viewSubscriptionPlate1'", MainFragmentCurrentProductSubscriptionPlate.class);
    target.viewBadge0 = Utils.findRequiredViewAsType(source, R.id.view_badge_0, "field 'viewBadge0'", PriceBadgeView.class);
    target.viewBadge1 = Utils.findRequiredViewAsType(source, R.id.view_badge_1, "field 'viewBadge1'", PriceBadgeView.class);
    target.viewProduct0Bg = Utils.findRequiredView(source, R.id.view_product_0_bg, "field 'viewProduct0Bg'");
    // One lookup serves both the field and the click listener, which is why the failure text names
    // the field and the method.
    view = Utils.findRequiredView(source, R.id.view_product_0, "field 'viewProduct0_' and method 'onProduct0Clicked'");
    // castView checks that the found view is a MainFragmentCurrentProductLayoutOld and throws with
    // the field's name otherwise.
    target.viewProduct0_ = Utils.castView(view, R.id.view_product_0, "field 'viewProduct0_'", MainFragmentCurrentProductLayoutOld.class);
    viewViewProduct0 = view;
    // Butter Knife's debouncing listener drops a click that follows another before the main thread
    // has run again, so a quick double tap calls onProduct0Clicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProduct0Clicked();
      }
    });
    target.viewProduct1Bg = Utils.findRequiredView(source, R.id.view_product_1_bg, "field 'viewProduct1Bg'");
    view = Utils.findRequiredView(source, R.id.view_product_1, "field 'viewProduct1_' and method 'onProduct1Clicked'");
    target.viewProduct1_ = Utils.castView(view, R.id.view_product_1, "field 'viewProduct1_'", MainFragmentCurrentProductLayoutOld.class);
    viewViewProduct1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProduct1Clicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProductsAdapterOld.ProductCurrentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCounter = null;
    target.viewSubscriptionPlate0 = null;
    target.viewSubscriptionPlate1 = null;
    target.viewBadge0 = null;
    target.viewBadge1 = null;
    target.viewProduct0Bg = null;
    target.viewProduct0_ = null;
    target.viewProduct1Bg = null;
    target.viewProduct1_ = null;

    // Removing the listener stops a later tap on the row from calling into a holder whose fields
    // are now null.
    viewViewProduct0.setOnClickListener(null);
    viewViewProduct0 = null;

    viewViewProduct1.setOnClickListener(null);
    viewViewProduct1 = null;

    // The superclass is cleared only after this class has released everything it added.
    super.unbind();
  }
}
