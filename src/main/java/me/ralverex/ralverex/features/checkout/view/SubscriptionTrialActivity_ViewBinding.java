/*
 * Binds each view field of a SubscriptionTrialActivity to the view with the matching id under a
 * source view. It wires seven views to the activity's click handlers through Butterknife
 * debouncing listeners. Those seven views are also kept in this object's own fields, so unbind can
 * remove the listeners after nulling the activity's fields. The constructor binds once; unbind may
 * run once, and a second call throws.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class SubscriptionTrialActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and a null here marks the binding as already released.
   */
  private SubscriptionTrialActivity target;

  /**
   * This field and the six below hold the views that received listeners, including the close
   * button, which has no activity field.
   */
  private View view7f0a060d;

  private View view7f0a0624;

  private View view7f0a00b0;

  private View view7f0a00b6;

  private View view7f0a00b7;

  private View view7f0a00b8;

  private View view7f0a00a2;

  public SubscriptionTrialActivity_ViewBinding(SubscriptionTrialActivity target,
      View source) {
    this.target = target;

    View view;
    // Typed lookups check the view class and fail with the quoted description if the id is missing
    // or the type differs, so a layout mismatch shows up at bind time.
    target.viewItems = Utils.findRequiredViewAsType(source, R.id.view_items, "field 'viewItems'", ViewGroup.class);
    // Fields declared as plain View need no cast, so an untyped required lookup is enough.
    target.viewHeader = Utils.findRequiredView(source, R.id.view_header, "field 'viewHeader'");
    target.textThanks = Utils.findRequiredViewAsType(source, R.id.text_thanks, "field 'textThanks'", TextView.class);
    target.viewSubscriptionTitle = Utils.findRequiredView(source, R.id.view_subscription_title, "field 'viewSubscriptionTitle'");
    target.textSubscriptionTitle = Utils.findRequiredViewAsType(source, R.id.text_subscription_title, "field 'textSubscriptionTitle'", TextView.class);
    target.textSubscriptionDescription = Utils.findRequiredViewAsType(source, R.id.text_subscription_description, "field 'textSubscriptionDescription'", TextView.class);
    target.textSubscriptionTrialTitle = Utils.findRequiredViewAsType(source, R.id.text_subscription_trial_title, "field 'textSubscriptionTrialTitle'", TextView.class);
    target.textBenefits = Utils.findRequiredViewAsType(source, R.id.text_benefits, "field 'textBenefits'", TextView.class);
    // A single lookup feeds both the field and the listener, and the description names both so a
    // missing view reports every binding that relied on it.
    view = Utils.findRequiredView(source, R.id.view_subscription, "field 'viewSubscription' and method 'onSubscriptionClicked'");
    target.viewSubscription = view;
    view7f0a060d = view;
    // The listener refers to the target activity, so the view keeps the activity reachable until
    // unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The debouncing listener ignores rapid repeat taps, and the pay and close handlers add
        // checkClick on top of that.
        target.onSubscriptionClicked();
      }
    });
    target.textSubscriptionPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_price, "field 'textSubscriptionPrice'", TextView.class);
    target.viewSubscriptionFg = Utils.findRequiredView(source, R.id.view_subscription_fg, "field 'viewSubscriptionFg'");
    view = Utils.findRequiredView(source, R.id.view_subscription_trial, "field 'viewSubscriptionTrial' and method 'onSubscriptionTrialClicked'");
    target.viewSubscriptionTrial = view;
    view7f0a0624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionTrialClicked();
      }
    });
    target.textSubscriptionTrialSpecialOffer = Utils.findRequiredViewAsType(source, R.id.text_subscription_trial_special_offer, "field 'textSubscriptionTrialSpecialOffer'", TextView.class);
    target.textSubscriptionTrialPaymentPeriod = Utils.findRequiredViewAsType(source, R.id.text_subscription_trial_payment_period, "field 'textSubscriptionTrialPaymentPeriod'", TextView.class);
    target.viewSubscriptionTrialFg = Utils.findRequiredView(source, R.id.view_subscription_trial_fg, "field 'viewSubscriptionTrialFg'");
    target.textDeduction = Utils.findRequiredViewAsType(source, R.id.text_deduction, "field 'textDeduction'", TextView.class);
    target.textDiscount = Utils.findRequiredViewAsType(source, R.id.text_discount, "field 'textDiscount'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.textTotalPrice = Utils.findRequiredViewAsType(source, R.id.text_total_price, "field 'textTotalPrice'", TextView.class);
    target.viewPaymentMethodsStaff = Utils.findRequiredView(source, R.id.view_payment_methods_staff, "field 'viewPaymentMethodsStaff'");
    view = Utils.findRequiredView(source, R.id.button_join_premium_club, "field 'buttonJoinPremiumClub' and method 'onJoinPremiumClubClicked'");
    // castView checks that the found view is a Button, since the activity declares this field as a
    // Button.
    target.buttonJoinPremiumClub = Utils.castView(view, R.id.button_join_premium_club, "field 'buttonJoinPremiumClub'", Button.class);
    view7f0a00b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJoinPremiumClubClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
    target.buttonPay = Utils.castView(view, R.id.button_pay, "field 'buttonPay'", Button.class);
    view7f0a00b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodClicked();
      }
    });
    // Stored without a cast because the activity declares buttonPayWithGoogle as a View.
    view = Utils.findRequiredView(source, R.id.button_pay_with_google, "field 'buttonPayWithGoogle' and method 'onPayWithGoogleClicked'");
    target.buttonPayWithGoogle = view;
    view7f0a00b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithGoogleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod' and method 'onPayWithOtherMethodClicked'");
    target.buttonPayWithOtherMethod = Utils.castView(view, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod'", Button.class);
    view7f0a00b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithOtherMethodClicked();
      }
    });
    target.textSubscriptionTerms = Utils.findRequiredViewAsType(source, R.id.text_subscription_terms, "field 'textSubscriptionTerms'", TextView.class);
    // Bound only for its click, because the activity has no field for the close button.
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
    view7f0a00a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading into a local and nulling this.target first makes a repeat unbind throw instead of
    // touching the views again.
    SubscriptionTrialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views, while the listener views stay reachable
    // through this object's own fields.
    target.viewItems = null;
    target.viewHeader = null;
    target.textThanks = null;
    target.viewSubscriptionTitle = null;
    target.textSubscriptionTitle = null;
    target.textSubscriptionDescription = null;
    target.textSubscriptionTrialTitle = null;
    target.textBenefits = null;
    target.viewSubscription = null;
    target.textSubscriptionPrice = null;
    target.viewSubscriptionFg = null;
    target.viewSubscriptionTrial = null;
    target.textSubscriptionTrialSpecialOffer = null;
    target.textSubscriptionTrialPaymentPeriod = null;
    target.viewSubscriptionTrialFg = null;
    target.textDeduction = null;
    target.textDiscount = null;
    target.divider = null;
    target.textTotalPrice = null;
    target.viewPaymentMethodsStaff = null;
    target.buttonJoinPremiumClub = null;
    target.buttonPay = null;
    target.buttonPayWithGoogle = null;
    target.buttonPayWithOtherMethod = null;
    target.textSubscriptionTerms = null;

    // Listeners are removed through the held views because the activity fields are already null,
    // and each view then stops referring back to the activity.
    view7f0a060d.setOnClickListener(null);
    view7f0a060d = null;
    view7f0a0624.setOnClickListener(null);
    view7f0a0624 = null;
    view7f0a00b0.setOnClickListener(null);
    view7f0a00b0 = null;
    view7f0a00b6.setOnClickListener(null);
    view7f0a00b6 = null;
    view7f0a00b7.setOnClickListener(null);
    view7f0a00b7 = null;
    view7f0a00b8.setOnClickListener(null);
    view7f0a00b8 = null;
    view7f0a00a2.setOnClickListener(null);
    view7f0a00a2 = null;
  }
}
