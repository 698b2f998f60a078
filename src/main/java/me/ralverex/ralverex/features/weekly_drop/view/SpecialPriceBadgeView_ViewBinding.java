/*
 * Binds SpecialPriceBadgeView's two price TextViews by id under source, throwing if either is
 * missing or not a TextView. unbind nulls both fields and the stored target, so a second call
 * throws IllegalStateException.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SpecialPriceBadgeView_ViewBinding implements Unbinder {
  private SpecialPriceBadgeView target;

  public SpecialPriceBadgeView_ViewBinding(SpecialPriceBadgeView target, View source) {
    this.target = target;

    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    target.textSubtotalPrice = Utils.findRequiredViewAsType(source, R.id.text_subtotal_price, "field 'textSubtotalPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    SpecialPriceBadgeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPrice = null;
    target.textSubtotalPrice = null;
  }
}
