/*
 * Fills the holder's imageCategory and textName from the views with those ids in source, failing
 * if either is missing or of another type; unbind nulls both fields and drops the holder.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class StoreAdapter$CategoryTopSellingByCategoryTitleViewHolder_ViewBinding implements Unbinder {
  private StoreAdapter.CategoryTopSellingByCategoryTitleViewHolder target;

  public StoreAdapter$CategoryTopSellingByCategoryTitleViewHolder_ViewBinding(final StoreAdapter.CategoryTopSellingByCategoryTitleViewHolder target, View source) {
    this.target = target;

    target.imageCategory = Utils.findRequiredViewAsType(source, R.id.imageCategory, "field 'imageCategory'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreAdapter.CategoryTopSellingByCategoryTitleViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind throws here instead of touching the
    // holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCategory = null;
    target.textName = null;
  }
}
