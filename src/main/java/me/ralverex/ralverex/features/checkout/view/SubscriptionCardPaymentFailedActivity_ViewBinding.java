/*
 * Binds the card-details form of a SubscriptionCardPaymentFailedActivity and sends taps on its
 * next button to onNextClicked, on top of the bindings made by
 * BottomButtonSetScrollHeightWithSnackBarActivity_ViewBinding. The base constructor runs first, so
 * its bindings exist before these lookups. unbind clears this class's fields and listener first
 * and only then hands over to the base unbind. Each lookup throws IllegalStateException when its
 * id is missing from source or the view has another class.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx;
import me.ralverex.ralverex.features.common.view.BottomButtonSetScrollHeightWithSnackBarActivity_ViewBinding;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;

public final class SubscriptionCardPaymentFailedActivity_ViewBinding extends BottomButtonSetScrollHeightWithSnackBarActivity_ViewBinding {
  /**
   * Typed as the subclass so the form fields can be set; unbind sets it to null so a second call
   * is caught.
   */
  private SubscriptionCardPaymentFailedActivity target;

  private View view1496;

  public SubscriptionCardPaymentFailedActivity_ViewBinding(
      final SubscriptionCardPaymentFailedActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.textPaymentMethod = Utils.findRequiredViewAsType(source, R.id.text_payment_method, "field 'textPaymentMethod'", TextView.class);
    // Each card field is bound as a pair, the TextInputLayoutEx wrapper and its EditTextEx input,
    // except the country, which is bound only as an AutoCompleteTextViewEx.
    target.viewCardholderName = Utils.findRequiredViewAsType(source, R.id.view_cardholder_name, "field 'viewCardholderName'", TextInputLayoutEx.class);
    target.editCardholderName = Utils.findRequiredViewAsType(source, R.id.edit_cardholder_name, "field 'editCardholderName'", EditTextEx.class);
    target.viewCardNumber = Utils.findRequiredViewAsType(source, R.id.view_card_number, "field 'viewCardNumber'", TextInputLayoutEx.class);
    target.editCardNumber = Utils.findRequiredViewAsType(source, R.id.edit_card_number, "field 'editCardNumber'", EditTextEx.class);
    target.viewExpDate = Utils.findRequiredViewAsType(source, R.id.view_exp_date, "field 'viewExpDate'", TextInputLayoutEx.class);
    target.editExpDate = Utils.findRequiredViewAsType(source, R.id.edit_exp_date, "field 'editExpDate'", EditTextEx.class);
    target.viewCvc = Utils.findRequiredViewAsType(source, R.id.view_cvc, "field 'viewCvc'", TextInputLayoutEx.class);
    target.editCvc = Utils.findRequiredViewAsType(source, R.id.edit_cvc, "field 'editCvc'", EditTextEx.class);
    target.editCountry = Utils.findRequiredViewAsType(source, R.id.edit_country, "field 'editCountry'", AutoCompleteTextViewEx.class);
    target.viewBillingPostcode = Utils.findRequiredViewAsType(source, R.id.view_billing_postcode, "field 'viewBillingPostcode'", TextInputLayoutEx.class);
    target.editBillingPostcode = Utils.findRequiredViewAsType(source, R.id.edit_billing_postcode, "field 'editBillingPostcode'", EditTextEx.class);
    // buttonNext is the only view here given a listener, so view1496 is the only view kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onNextClicked'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    view1496 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionCardPaymentFailedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPaymentMethod = null;
    target.viewCardholderName = null;
    target.editCardholderName = null;
    target.viewCardNumber = null;
    target.editCardNumber = null;
    target.viewExpDate = null;
    target.editExpDate = null;
    target.viewCvc = null;
    target.editCvc = null;
    target.editCountry = null;
    target.viewBillingPostcode = null;
    target.editBillingPostcode = null;
    target.buttonNext = null;

    // Removing the listener releases the anonymous handler, which holds the activity through the
    // captured target.
    view1496.setOnClickListener(null);
    view1496 = null;

    // Runs last so the base class tears down its bindings after this class's; a second call throws
    // at the null check above and never reaches here.
    super.unbind();
  }
}
