/*
 * Binds the counter and the two product views of a ProductsAdapterOld.ProductNextViewHolder. With
 * no superclass binding, unbind only nulls these three fields and throws if it is called a second
 * time.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class ProductsAdapterOld$ProductNextViewHolder_ViewBinding implements Unbinder {
  private ProductsAdapterOld.ProductNextViewHolder target;

  public ProductsAdapterOld$ProductNextViewHolder_ViewBinding(final ProductsAdapterOld.ProductNextViewHolder target, View source) {
    this.target = target;

    target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", CounterView.class);
    target.viewProduct0 = Utils.findRequiredViewAsType(source, R.id.view_product_0, "field 'viewProduct0'", MainFragmentNextProductLayoutOld.class);
    // Both product views must be MainFragmentNextProductLayoutOld, or construction fails with the
    // quoted field name.
    target.viewProduct1 = Utils.findRequiredViewAsType(source, R.id.view_product_1, "field 'viewProduct1'", MainFragmentNextProductLayoutOld.class);
  }

  @Override
  public void unbind() {
    ProductsAdapterOld.ProductNextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCounter = null;
    target.viewProduct0 = null;
    target.viewProduct1 = null;
  }
}
