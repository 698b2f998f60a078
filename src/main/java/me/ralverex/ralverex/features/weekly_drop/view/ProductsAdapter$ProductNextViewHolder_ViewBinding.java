/*
 * Sets a next item's counter and its two product layouts from source, each checked against its
 * expected type. unbind nulls them and throws if called twice.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class ProductsAdapter$ProductNextViewHolder_ViewBinding implements Unbinder {
  private ProductsAdapter.ProductNextViewHolder target;

  public ProductsAdapter$ProductNextViewHolder_ViewBinding(final ProductsAdapter.ProductNextViewHolder target, View source) {
    this.target = target;

    target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", CounterView.class);
    // Both products are MainFragmentNextProductLayout. The previous-and-current binding instead
    // expects MainFragmentPreviousCurrentProductLayout for its products.
    target.viewProduct0 = Utils.findRequiredViewAsType(source, R.id.view_product_0, "field 'viewProduct0'", MainFragmentNextProductLayout.class);
    target.viewProduct1 = Utils.findRequiredViewAsType(source, R.id.view_product_1, "field 'viewProduct1'", MainFragmentNextProductLayout.class);
  }

  @Override
  public void unbind() {
    ProductsAdapter.ProductNextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCounter = null;
    target.viewProduct0 = null;
    target.viewProduct1 = null;
  }
}
