/*
 * Binds a currency row's check mark and name text, and routes taps on view_item to the holder's
 * onCurrencyClicked through a debouncing listener. The row view is kept in a field so unbind can
 * detach that listener as well as null the holder's fields.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class CurrencyChangeActivity$CurrenciesAdapter$CurrencyViewHolder_ViewBinding implements Unbinder {
  private CurrencyChangeActivity.CurrenciesAdapter.CurrencyViewHolder target;

  /**
   * Kept only so unbind can remove the click listener it installs.
   */
  private View viewItem;

  public CurrencyChangeActivity$CurrenciesAdapter$CurrencyViewHolder_ViewBinding(final CurrencyChangeActivity.CurrenciesAdapter.CurrencyViewHolder target, View source) {
    this.target = target;

    target.imageMark = Utils.findRequiredViewAsType(source, R.id.image_mark, "field 'imageMark'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    // The description names the method because view_item has no field on the holder and is bound
    // only for its click.
    viewItem = Utils.findRequiredView(source, R.id.view_item, "method 'onCurrencyClicked'");
    // Butter Knife's debouncing listener ignores a tap that follows another too quickly, so rapid
    // double taps do not select twice.
    viewItem.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrencyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CurrencyChangeActivity.CurrenciesAdapter.CurrencyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageMark = null;
    target.textName = null;

    // The listener is removed before the reference is dropped, because the anonymous listener
    // captures the holder.
    viewItem.setOnClickListener(null);
    viewItem = null;
  }
}
