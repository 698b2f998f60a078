/*
 * Fills the four fields from source and clears them on unbind.
 * ProductsAdapter$ProductCurrentViewHolder_ViewBinding calls this constructor first, so these
 * fields are set before any field of that subclass.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

/**
 * Binds the two products and their claimed marks that every previous and current item has.
 */
public class ProductsAdapter$ProductPreviousCurrentViewHolder_ViewBinding implements Unbinder {
  /**
   * The first unbind sets this to null, after which any further call throws.
   */
  private ProductsAdapter.ProductPreviousCurrentViewHolder target;

  public ProductsAdapter$ProductPreviousCurrentViewHolder_ViewBinding(final ProductsAdapter.ProductPreviousCurrentViewHolder target, View source) {
    this.target = target;

    // Every lookup here throws IllegalStateException naming the field if source lacks the id or
    // holds a view of another type.
    target.viewClaimed0 = Utils.findRequiredViewAsType(source, R.id.view_claimed_0, "field 'viewClaimed0'", MainFragmentPreviousCurrentProductsClaimed.class);
    target.viewClaimed1 = Utils.findRequiredViewAsType(source, R.id.view_claimed_1, "field 'viewClaimed1'", MainFragmentPreviousCurrentProductsClaimed.class);
    target.viewProduct0 = Utils.findRequiredViewAsType(source, R.id.view_product_0, "field 'viewProduct0'", MainFragmentPreviousCurrentProductLayout.class);
    target.viewProduct1 = Utils.findRequiredViewAsType(source, R.id.view_product_1, "field 'viewProduct1'", MainFragmentPreviousCurrentProductLayout.class);
  }

  @Override
  public void unbind() {
    ProductsAdapter.ProductPreviousCurrentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewClaimed0 = null;
    target.viewClaimed1 = null;
    target.viewProduct0 = null;
    target.viewProduct1 = null;
  }
}
