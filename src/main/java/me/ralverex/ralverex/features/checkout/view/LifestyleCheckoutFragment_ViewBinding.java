/*
 * Connects a LifestyleCheckoutFragment to its layout. Required lookups fill the fragment's text
 * fields and three pay buttons, and each button forwards debounced taps to one fragment method.
 * Unbind clears the fields and then detaches the three listeners through the binding's own view
 * references. A missing id or a wrong view class throws IllegalStateException during construction,
 * and a second unbind call throws as well.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class LifestyleCheckoutFragment_ViewBinding implements Unbinder {
  private LifestyleCheckoutFragment target;

  /**
   * Kept so that unbind can remove the listeners after the fragment's button fields are already
   * null.
   */
  private View buttonPayView;
  private View buttonPayWithGoogleView;
  private View buttonPayWithOtherMethodView;

  public LifestyleCheckoutFragment_ViewBinding(final LifestyleCheckoutFragment target, View source) {
    this.target = target;

    View view;
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    target.textProduct = Utils.findRequiredViewAsType(source, R.id.text_product, "field 'textProduct'", TextView.class);
    target.textItemsPrice = Utils.findRequiredViewAsType(source, R.id.text_items_price, "field 'textItemsPrice'", TextView.class);
    target.textSubscriptionOnOrderInfo = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_info, "field 'textSubscriptionOnOrderInfo'", TextView.class);
    target.textTotalPrice = Utils.findRequiredViewAsType(source, R.id.text_total_price, "field 'textTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
    target.buttonPay = Utils.castView(view, R.id.button_pay, "field 'buttonPay'", Button.class);
    buttonPayView = view;
    // Debounced: taps that arrive before the main thread resets the shared enabled flag are
    // dropped, so a double tap calls onPaymentMethodClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_google, "field 'buttonPayWithGoogle' and method 'onPayWithGoogleClicked'");
    // Stored without a cast, so the fragment field holds the found View whatever its class.
    target.buttonPayWithGoogle = view;
    buttonPayWithGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithGoogleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod' and method 'onPayWithOtherMethodClicked'");
    target.buttonPayWithOtherMethod = Utils.castView(view, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod'", Button.class);
    buttonPayWithOtherMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithOtherMethodClicked();
      }
    });
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field 'textTerms'", TextView.class);
  }

  /**
   * Nulls this.target first so that a repeated call throws. The fragment's fields are cleared
   * before the listeners, which is why the listeners are reached through the binding's own fields.
   */
  @Override
  public void unbind() {
    LifestyleCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPrice = null;
    target.textProduct = null;
    target.textItemsPrice = null;
    target.textSubscriptionOnOrderInfo = null;
    target.textTotalPrice = null;
    target.buttonPay = null;
    target.buttonPayWithGoogle = null;
    target.buttonPayWithOtherMethod = null;
    target.textTerms = null;

    buttonPayView.setOnClickListener(null);
    buttonPayView = null;
    buttonPayWithGoogleView.setOnClickListener(null);
    buttonPayWithGoogleView = null;
    buttonPayWithOtherMethodView.setOnClickListener(null);
    buttonPayWithOtherMethodView = null;
  }
}
