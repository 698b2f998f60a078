/*
 * Binds the currency screen's list, search field, clear icon and not-found views, and wires taps
 * on image_clear and image_back to the activity's clear and back handlers. image_clear is both a
 * field and a click target, so it is found once as a View and then cast to ImageView. unbind nulls
 * the fields, detaches both listeners and may run only once.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;

public class CurrencyChangeActivity_ViewBinding implements Unbinder {
  private CurrencyChangeActivity target;

  /**
   * These two views are kept so unbind can remove the listeners attached to them.
   */
  private View viewImageClear;
  private View viewImageBack;

  public CurrencyChangeActivity_ViewBinding(final CurrencyChangeActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditTextEx.class);
    // The description names both the field and the method, so a missing image_clear is reported
    // for both uses.
    viewImageClear = Utils.findRequiredView(source, R.id.image_clear, "field 'imageClear' and method 'onSearchResultsClearClicked'");
    // This cast fails if image_clear is not an ImageView.
    target.imageClear = Utils.castView(viewImageClear, R.id.image_clear, "field 'imageClear'", ImageView.class);
    viewImageClear.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchResultsClearClicked();
      }
    });
    target.viewSearchResultsNotFound = Utils.findRequiredView(source, R.id.view_search_results_not_found, "field 'viewSearchResultsNotFound'");
    target.textSearchResultsNotFound = Utils.findRequiredViewAsType(source, R.id.text_search_results_not_found, "field 'textSearchResultsNotFound'", TextView.class);
    // image_back has no field on the activity and is bound only for its click handler.
    viewImageBack = Utils.findRequiredView(source, R.id.image_back, "method 'onSearchResultsBackClicked'");
    viewImageBack.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchResultsBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CurrencyChangeActivity target = this.target;
    // A repeated unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.editSearch = null;
    target.imageClear = null;
    target.viewSearchResultsNotFound = null;
    target.textSearchResultsNotFound = null;

    // Each listener is removed before its view reference is dropped, since the listeners capture
    // the activity.
    viewImageClear.setOnClickListener(null);
    viewImageClear = null;
    viewImageBack.setOnClickListener(null);
    viewImageBack = null;
  }
}
