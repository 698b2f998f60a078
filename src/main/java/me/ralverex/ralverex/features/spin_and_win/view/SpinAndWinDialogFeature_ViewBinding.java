/*
 * Connects a SpinAndWinDialogFeature to its layout. It assigns the scroll container, the title and
 * coupon texts, the wheel view, the countdown texts and the pick-one-item, limited-time-bonus and
 * checkout sections. textSpin is the one view given a listener, a debounced click that calls
 * onSpinButtonClicked. unbind nulls each field, detaches that listener and throws if called a
 * second time.
 */
package me.ralverex.ralverex.features.spin_and_win.view;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SpinAndWinDialogFeature_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; a null here is how a repeated unbind call is detected.
   */
  private SpinAndWinDialogFeature target;

  /**
   * Held separately from the dialog's textSpin field so that unbind can still remove the click
   * listener after that field is nulled.
   */
  private View textSpinView;

  /**
   * Any required id missing from source makes its lookup throw IllegalStateException, leaving only
   * the fields before it assigned.
   */
  public SpinAndWinDialogFeature_ViewBinding(final SpinAndWinDialogFeature target, View source) {
    this.target = target;

    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textCoupon = Utils.findRequiredViewAsType(source, R.id.text_coupon, "field 'textCoupon'", TextView.class);
    // The typed lookup fails unless the view at this id is a WheelView, the custom class from this
    // package.
    target.viewWheel = Utils.findRequiredViewAsType(source, R.id.view_wheel, "field 'viewWheel'", WheelView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.text_spin, "field 'textSpin' and method 'onSpinButtonClicked'");
    target.textSpin = Utils.castView(view, R.id.text_spin, "field 'textSpin'", TextView.class);
    textSpinView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap on spin calls the handler once. It captures the constructor's target, not
    // this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpinButtonClicked();
      }
    });
    target.viewCoupon = Utils.findRequiredView(source, R.id.view_coupon, "field 'viewCoupon'");
    target.textBuy2ItemsTitle = Utils.findRequiredViewAsType(source, R.id.text_buy_2_items_title, "field 'textBuy2ItemsTitle'", TextView.class);
    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    target.textCounterHours = Utils.findRequiredViewAsType(source, R.id.text_counter_hours, "field 'textCounterHours'", TextView.class);
    target.textCounterMins = Utils.findRequiredViewAsType(source, R.id.text_counter_mins, "field 'textCounterMins'", TextView.class);
    target.textCounterSecs = Utils.findRequiredViewAsType(source, R.id.text_counter_secs, "field 'textCounterSecs'", TextView.class);
    target.textCounterMillis = Utils.findRequiredViewAsType(source, R.id.text_counter_millis, "field 'textCounterMillis'", TextView.class);
    target.viewPick1Item = Utils.findRequiredView(source, R.id.view_pick_1_item, "field 'viewPick1Item'");
    target.textPick1ItemTitle = Utils.findRequiredViewAsType(source, R.id.text_pick_1_item_title, "field 'textPick1ItemTitle'", TextView.class);
    target.viewLimitedTimeBonus = Utils.findRequiredView(source, R.id.view_limited_time_bonus, "field 'viewLimitedTimeBonus'");
    target.textLimitedTimeBonusDescription = Utils.findRequiredViewAsType(source, R.id.text_limited_time_bonus_description, "field 'textLimitedTimeBonusDescription'", TextView.class);
    target.viewCheckout = Utils.findRequiredView(source, R.id.view_checkout, "field 'viewCheckout'");
    target.textCheckoutTitle = Utils.findRequiredViewAsType(source, R.id.text_checkout_title, "field 'textCheckoutTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading into a local and then clearing the field makes the null check throw on any second
    // call.
    SpinAndWinDialogFeature target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog keeps no references to the views of its old layout.
    target.scroll = null;
    target.textTitle = null;
    target.textCoupon = null;
    target.viewWheel = null;
    target.textSpin = null;
    target.viewCoupon = null;
    target.textBuy2ItemsTitle = null;
    target.textDescription = null;
    target.textCounterHours = null;
    target.textCounterMins = null;
    target.textCounterSecs = null;
    target.textCounterMillis = null;
    target.viewPick1Item = null;
    target.textPick1ItemTitle = null;
    target.viewLimitedTimeBonus = null;
    target.textLimitedTimeBonusDescription = null;
    target.viewCheckout = null;
    target.textCheckoutTitle = null;

    // Removing the listener stops the view from calling onSpinButtonClicked through the captured
    // target once the binding is released.
    textSpinView.setOnClickListener(null);
    textSpinView = null;
  }
}
