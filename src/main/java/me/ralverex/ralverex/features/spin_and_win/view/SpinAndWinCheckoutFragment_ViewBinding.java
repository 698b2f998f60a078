/*
 * Connects a SpinAndWinCheckoutFragment to its checkout layout. It fills the fragment's fields for
 * the subscription-on-order section, the countdown, the price texts, the pay button and the terms.
 * One checked-change listener on the premium-membership checkbox and debounced click listeners on
 * the info text, the description text and the pay button each call a matching no-argument handler
 * on the fragment. unbind clears every field and removes those four listeners, and calling it
 * twice throws.
 */
package me.ralverex.ralverex.features.spin_and_win.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SpinAndWinCheckoutFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind relies on this to reject a
   * repeated call.
   */
  private SpinAndWinCheckoutFragment target;

  /**
   * Saved copies of the four views that get listeners, so unbind can detach them after the
   * fragment's own fields are nulled.
   */
  private View checkAddPremiumMembershipView;

  private View subscriptionOnOrderInfoView;

  private View subscriptionOnOrderDescriptionView;

  private View payButtonView;

  /**
   * Lookups run top to bottom and each throws IllegalStateException if source lacks its id. A
   * layout missing, say, the pay button therefore fails after all the fields before it were
   * already assigned.
   */
  public SpinAndWinCheckoutFragment_ViewBinding(final SpinAndWinCheckoutFragment target,
      View source) {
    this.target = target;

    // These three use the untyped lookup, so any View subclass at these ids is accepted; the
    // others are checked against the class passed as the last argument.
    target.dividerSubscriptionOnOrderTop = Utils.findRequiredView(source, R.id.divider_subscription_on_order_top, "field 'dividerSubscriptionOnOrderTop'");
    target.textSubscriptionOnOrderSubscriptionDiscount = Utils.findRequiredView(source, R.id.text_subscription_on_order_subscription_discount, "field 'textSubscriptionOnOrderSubscriptionDiscount'");
    target.textFlashSaleDiscountBadge = Utils.findRequiredView(source, R.id.text_flash_sale_discount_badge, "field 'textFlashSaleDiscountBadge'");
    target.textSubscriptionOnOrderPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_price, "field 'textSubscriptionOnOrderPrice'", TextView.class);
    View view;
    // The description names both the field and the handler, so a missing id reports which binding
    // needed it.
    view = Utils.findRequiredView(source, R.id.check_subscription_on_order_add_premium_membership, "field 'checkSubscriptionOnOrderAddPremiumMembership' and method 'onSubscriptionOnOrderAddPremiumMembershipCheckedChanged'");
    target.checkSubscriptionOnOrderAddPremiumMembership = Utils.castView(view, R.id.check_subscription_on_order_add_premium_membership, "field 'checkSubscriptionOnOrderAddPremiumMembership'", CheckBox.class);
    checkAddPremiumMembershipView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSubscriptionOnOrderAddPremiumMembershipCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_subscription_on_order_info, "field 'textSubscriptionOnOrderInfo' and method 'onSubscriptionOnOrderInfoClicked'");
    target.textSubscriptionOnOrderInfo = Utils.castView(view, R.id.text_subscription_on_order_info, "field 'textSubscriptionOnOrderInfo'", TextView.class);
    subscriptionOnOrderInfoView = view;
    // The debounced listener drops a click that arrives before the previous one has been handled,
    // so one double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionOnOrderInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_subscription_on_order_description, "field 'textSubscriptionOnOrderDescription' and method 'onSubscriptionOnOrderDescriptionClicked'");
    target.textSubscriptionOnOrderDescription = Utils.castView(view, R.id.text_subscription_on_order_description, "field 'textSubscriptionOnOrderDescription'", TextView.class);
    subscriptionOnOrderDescriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionOnOrderDescriptionClicked();
      }
    });
    target.dividerSubscriptionOnOrder = Utils.findRequiredView(source, R.id.divider_subscription_on_order, "field 'dividerSubscriptionOnOrder'");
    target.imageCoupon = Utils.findRequiredViewAsType(source, R.id.image_coupon, "field 'imageCoupon'", ImageView.class);
    target.textCounterHours = Utils.findRequiredViewAsType(source, R.id.text_counter_hours, "field 'textCounterHours'", TextView.class);
    target.textCounterMins = Utils.findRequiredViewAsType(source, R.id.text_counter_mins, "field 'textCounterMins'", TextView.class);
    target.textCounterSecs = Utils.findRequiredViewAsType(source, R.id.text_counter_secs, "field 'textCounterSecs'", TextView.class);
    target.textCounterMillis = Utils.findRequiredViewAsType(source, R.id.text_counter_millis, "field 'textCounterMillis'", TextView.class);
    target.textSubscriptionOnOrderDiscount = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_discount, "field 'textSubscriptionOnOrderDiscount'", TextView.class);
    target.textTotalPrice = Utils.findRequiredViewAsType(source, R.id.text_total_price, "field 'textTotalPrice'", TextView.class);
    target.textDiscount = Utils.findRequiredViewAsType(source, R.id.text_discount, "field 'textDiscount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
    target.buttonPay = Utils.castView(view, R.id.button_pay, "field 'buttonPay'", Button.class);
    payButtonView = view;
    // The pay button gets the same debouncing, which keeps a double tap from calling
    // onPaymentMethodClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodClicked();
      }
    });
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field 'textTerms'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is cleared before any other work, so a second unbind call reaches the null check
    // and throws "Bindings already cleared.".
    SpinAndWinCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these leaves the fragment with no references to the old layout's views; fragment
    // code that touches them after this sees null.
    target.dividerSubscriptionOnOrderTop = null;
    target.textSubscriptionOnOrderSubscriptionDiscount = null;
    target.textFlashSaleDiscountBadge = null;
    target.textSubscriptionOnOrderPrice = null;
    target.checkSubscriptionOnOrderAddPremiumMembership = null;
    target.textSubscriptionOnOrderInfo = null;
    target.textSubscriptionOnOrderDescription = null;
    target.dividerSubscriptionOnOrder = null;
    target.imageCoupon = null;
    target.textCounterHours = null;
    target.textCounterMins = null;
    target.textCounterSecs = null;
    target.textCounterMillis = null;
    target.textSubscriptionOnOrderDiscount = null;
    target.textTotalPrice = null;
    target.textDiscount = null;
    target.buttonPay = null;
    target.textTerms = null;

    ((CompoundButton) checkAddPremiumMembershipView).setOnCheckedChangeListener(null);
    checkAddPremiumMembershipView = null;
    subscriptionOnOrderInfoView.setOnClickListener(null);
    subscriptionOnOrderInfoView = null;
    subscriptionOnOrderDescriptionView.setOnClickListener(null);
    subscriptionOnOrderDescriptionView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
