/*
 * Binds the views of a lifetime subscription offer layout into a SubscriptionLifetimeFragment and
 * sends taps on four of them to its payment and subscribe handlers. The constructor finds every
 * view in source, throwing IllegalStateException when an id is missing or a view has the wrong
 * class, and keeps each clicked view in a private field. unbind, allowed once, nulls the
 * fragment's view fields and then removes those four listeners so the views stop holding the
 * fragment.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SubscriptionLifetimeFragment_ViewBinding implements Unbinder {
  private SubscriptionLifetimeFragment target;

  /**
   * The four viewNNN fields hold the views that received listeners; views bound only to fragment
   * fields are not kept.
   */
  private View view913;

  private View view927;

  private View view920;

  private View view1082;

  public SubscriptionLifetimeFragment_ViewBinding(final SubscriptionLifetimeFragment target,
      View source) {
    this.target = target;

    View view;
    // Because every lookup is required, each id below must be in the inflated layout, including
    // the offer image and the regular and unlimited price texts, or construction fails at the
    // first missing one.
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.viewScroll = Utils.findRequiredView(source, R.id.view_scroll, "field 'viewScroll'");
    target.viewImage24hOffer = Utils.findRequiredView(source, R.id.view_image_24h_offer, "field 'viewImage24hOffer'");
    target.image24hOffer = Utils.findRequiredViewAsType(source, R.id.image_24h_offer, "field 'image24hOffer'", ImageView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textSubscriptionRegularTitle = Utils.findRequiredViewAsType(source, R.id.text_subscription_regular_title, "field 'textSubscriptionRegularTitle'", TextView.class);
    target.textSubscriptionRegularPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_regular_price, "field 'textSubscriptionRegularPrice'", TextView.class);
    target.textSubscriptionUnlimitedPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_unlimited_price, "field 'textSubscriptionUnlimitedPrice'", TextView.class);
    target.textSubscriptionUnlimitedDescription = Utils.findRequiredViewAsType(source, R.id.text_subscription_unlimited_description, "field 'textSubscriptionUnlimitedDescription'", TextView.class);
    target.textBenefits = Utils.findRequiredViewAsType(source, R.id.text_benefits, "field 'textBenefits'", TextView.class);
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field 'textTerms'", TextView.class);
    target.viewBottomBar = Utils.findRequiredView(source, R.id.view_bottom_bar, "field 'viewBottomBar'");
    target.textTotalPrice = Utils.findRequiredViewAsType(source, R.id.text_total_price, "field 'textTotalPrice'", TextView.class);
    target.viewPaymentMethodsStaff = Utils.findRequiredView(source, R.id.view_payment_methods_staff, "field 'viewPaymentMethodsStaff'");
    // Found once and cast separately, so buttonPay and its listener share one instance.
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
    target.buttonPay = Utils.castView(view, R.id.button_pay, "field 'buttonPay'", Button.class);
    view913 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodClicked();
      }
    });
    // buttonPayWithGoogle is stored as a plain View, so any view class in the layout satisfies it,
    // and unlike the other pay buttons it needs no cast before getting its listener.
    view = Utils.findRequiredView(source, R.id.button_pay_with_google, "field 'buttonPayWithGoogle' and method 'onPayWithGoogleClicked'");
    target.buttonPayWithGoogle = view;
    view927 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithGoogleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod' and method 'onPayWithOtherMethodClicked'");
    target.buttonPayWithOtherMethod = Utils.castView(view, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod'", Button.class);
    view920 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithOtherMethodClicked();
      }
    });
    // textSubscribe is a TextView, yet this listener makes taps on it call onSubscribeClicked.
    view = Utils.findRequiredView(source, R.id.text_subscribe, "field 'textSubscribe' and method 'onSubscribeClicked'");
    target.textSubscribe = Utils.castView(view, R.id.text_subscribe, "field 'textSubscribe'", TextView.class);
    view1082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscribeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before clearing so the fields below can still be nulled, while a repeat
    // call throws.
    SubscriptionLifetimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the fragment holds no references into the layout, so its code must not read
    // these fields until it is bound again.
    target.scroll = null;
    target.viewScroll = null;
    target.viewImage24hOffer = null;
    target.image24hOffer = null;
    target.textTitle = null;
    target.textSubscriptionRegularTitle = null;
    target.textSubscriptionRegularPrice = null;
    target.textSubscriptionUnlimitedPrice = null;
    target.textSubscriptionUnlimitedDescription = null;
    target.textBenefits = null;
    target.textTerms = null;
    target.viewBottomBar = null;
    target.textTotalPrice = null;
    target.viewPaymentMethodsStaff = null;
    target.buttonPay = null;
    target.buttonPayWithGoogle = null;
    target.buttonPayWithOtherMethod = null;
    target.textSubscribe = null;

    // Each listener captures target, so removing them lets the views be released without keeping
    // the fragment reachable.
    view913.setOnClickListener(null);
    view913 = null;
    view927.setOnClickListener(null);
    view927 = null;
    view920.setOnClickListener(null);
    view920 = null;
    view1082.setOnClickListener(null);
    view1082 = null;
  }
}
