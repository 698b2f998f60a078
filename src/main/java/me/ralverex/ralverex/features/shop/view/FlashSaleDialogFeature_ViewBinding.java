/*
 * Binds the flash-sale dialog's title, counter, description and proceed button, and attaches
 * debouncing click listeners for proceed and close. The proceed view is looked up once and reused
 * as both the typed field and the click source. unbind nulls the fields, detaches both listeners
 * and throws if it is called twice.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class FlashSaleDialogFeature_ViewBinding implements Unbinder {
  private FlashSaleDialogFeature target;

  private View viewProceed;

  private View viewClose;

  public FlashSaleDialogFeature_ViewBinding(final FlashSaleDialogFeature target, View source) {
    this.target = target;

    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    // view_counter must be a HomeDropsCounterView in the layout, or this lookup fails.
    target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", HomeDropsCounterView.class);
    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    // Found as a plain View first, so the same instance can both be cast into buttonProceed and
    // receive the listener.
    viewProceed = Utils.findRequiredView(source, R.id.button_proceed, "field 'buttonProceed' and method 'onProceedClicked'");
    target.buttonProceed = Utils.castView(viewProceed, R.id.button_proceed, "field 'buttonProceed'", Button.class);
    viewProceed.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedClicked();
      }
    });
    // button_close has no field and is bound only so its click reaches onCloseClicked.
    viewClose = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
    viewClose.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FlashSaleDialogFeature target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.viewCounter = null;
    target.textDescription = null;
    target.buttonProceed = null;

    // Each listener is detached before its view reference is cleared, so neither view keeps the
    // dialog reachable through them.
    viewProceed.setOnClickListener(null);
    viewProceed = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
