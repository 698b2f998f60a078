/*
 * Looks up the view with id textName in source and stores it as the holder's textName; unbind
 * clears that field and forgets the holder.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class StoreAdapter$CategoryNewArrivalsTitleViewHolder_ViewBinding implements Unbinder {
  private StoreAdapter.CategoryNewArrivalsTitleViewHolder target;

  public StoreAdapter$CategoryNewArrivalsTitleViewHolder_ViewBinding(final StoreAdapter.CategoryNewArrivalsTitleViewHolder target, View source) {
    this.target = target;

    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreAdapter.CategoryNewArrivalsTitleViewHolder target = this.target;
    // A second unbind finds target null and throws, so each binding is released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textName = null;
  }
}
