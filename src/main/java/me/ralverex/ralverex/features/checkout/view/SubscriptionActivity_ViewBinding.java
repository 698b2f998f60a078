/*
 * Binds SubscriptionActivity's views and click handlers. The constructor finds each annotated view
 * in the source layout and assigns the activity's fields, and it attaches tap listeners that call
 * the activity's handlers for pay, pay with Google, pay with another method and close. The view
 * that gets each listener is also saved here. unbind nulls the activity's fields, then removes
 * every listener using the saved views. A second unbind throws.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  private SubscriptionActivity target;

  /**
   * The four saved click views let unbind remove the listeners even though the activity's own
   * fields have already been nulled.
   */
  private View buttonPayClick;

  private View buttonPayWithGoogleClick;

  private View buttonPayWithOtherMethodClick;

  /**
   * The close button has no field on the activity, so this is the only reference to it.
   */
  private View buttonCloseClick;

  public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
    this.target = target;

    View view;
    target.imageLogo = Utils.findRequiredViewAsType(source, R.id.image_logo, "field 'imageLogo'", ImageView.class);
    target.imageProductsBg = Utils.findRequiredViewAsType(source, R.id.image_products_bg, "field 'imageProductsBg'", ImageView.class);
    target.textBenefitDelivery = Utils.findRequiredViewAsType(source, R.id.text_benefit_delivery, "field 'textBenefitDelivery'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    // The view is first found as a plain View so it can take a listener. It is then cast to Button
    // for the typed field. A view of another type fails at the cast with a message naming the
    // field.
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
    target.buttonPay = Utils.castView(view, R.id.button_pay, "field 'buttonPay'", Button.class);
    buttonPayClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_google, "field 'buttonPayWithGoogle' and method 'onPayWithGoogleClicked'");
    // No cast is needed because the activity declares this field as a plain View.
    target.buttonPayWithGoogle = view;
    buttonPayWithGoogleClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithGoogleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod' and method 'onPayWithOtherMethodClicked'");
    target.buttonPayWithOtherMethod = Utils.castView(view, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod'", Button.class);
    buttonPayWithOtherMethodClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithOtherMethodClicked();
      }
    });
    target.textSubscriptionDescriptionBottom = Utils.findRequiredViewAsType(source, R.id.text_subscription_description_bottom, "field 'textSubscriptionDescriptionBottom'", TextView.class);
    target.textSubscriptionTerms = Utils.findRequiredViewAsType(source, R.id.text_subscription_terms, "field 'textSubscriptionTerms'", TextView.class);
    // Bound for its click only. The activity keeps no field for it, so onCloseClicked is the only
    // link.
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
    buttonCloseClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionActivity target = this.target;
    // Reading into a local and nulling the field first makes the second call fail here, before any
    // saved view reference is used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLogo = null;
    target.imageProductsBg = null;
    target.textBenefitDelivery = null;
    target.textPrice = null;
    target.buttonPay = null;
    target.buttonPayWithGoogle = null;
    target.buttonPayWithOtherMethod = null;
    target.textSubscriptionDescriptionBottom = null;
    target.textSubscriptionTerms = null;

    // Listeners are removed only after the fields are cleared, using the saved views, so this
    // order does not depend on the activity's fields.
    buttonPayClick.setOnClickListener(null);
    buttonPayClick = null;
    buttonPayWithGoogleClick.setOnClickListener(null);
    buttonPayWithGoogleClick = null;
    buttonPayWithOtherMethodClick.setOnClickListener(null);
    buttonPayWithOtherMethodClick = null;
    buttonCloseClick.setOnClickListener(null);
    buttonCloseClick = null;
  }
}
