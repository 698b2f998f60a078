/*
 * Binding for HomeItemPriceBadgeView; its constructor requires a text_price view in source,
 * checked as a TextView, and it keeps no target reference to clear.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class HomeItemPriceBadgeView_ViewBinding implements Unbinder {
  public HomeItemPriceBadgeView_ViewBinding(HomeItemPriceBadgeView target, View source) {
    TextView textPrice;
    textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
