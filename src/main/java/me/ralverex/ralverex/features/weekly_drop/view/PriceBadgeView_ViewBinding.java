/*
 * Binds the single price TextView under source to PriceBadgeView's textPrice field, throwing if it
 * is missing or not a TextView; unbind nulls the field and throws if called a second time.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class PriceBadgeView_ViewBinding implements Unbinder {
  private PriceBadgeView target;

  public PriceBadgeView_ViewBinding(PriceBadgeView target, View source) {
    this.target = target;

    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    PriceBadgeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPrice = null;
  }
}
