/*
 * Shows the premium subscription offer beside a trial offer, lets the user pick one, and drives
 * the payment buttons, passing every user action to a SubscriptionTrialPresenterInterface. The
 * offer tiles, the join, pay and close buttons and the two terms links each forward to a presenter
 * method. The public update methods redraw the screen from whatever data is passed to them.
 * Picking an offer animates the price block with one transition, and pressing join swaps the join
 * button for the payment methods with another. The swap state survives recreation, and the layout
 * runs under the system bars with insets applied by hand.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.OnClick;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.model.dto.Card;
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionTrialPresenter;
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionTrialPresenterInterface;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription;
import me.ralverex.ralverex.features.shop.view.ShopUtils;
import me.ralverex.ralverex.utils.CommonUtils;

public class SubscriptionTrialActivity extends BaseActivity {

  /**
   * Animates only the listed views when the join button gives way to the payment methods, and
   * views outside the list change without animation.
   */
  private final Transition joinPremiumClubTransition =
      new AutoTransition()
          .addTarget(R.id.view_items)
          .addTarget(R.id.view_payment_methods)
          .addTarget(R.id.view_payment_methods_staff)
          .addTarget(R.id.button_join_premium_club)
          .addTarget(R.id.text_subscription_terms_title)
          .addTarget(R.id.text_subscription_terms);

  /**
   * Lets the title, price breakdown and terms fade and move when the selected offer changes,
   * instead of jumping as rows appear or vanish.
   */
  private final Transition discountTransition =
      new AutoTransition()
          .addTarget(R.id.view_items)
          .addTarget(R.id.view_title)
          .addTarget(R.id.view_subscription_title)
          .addTarget(R.id.text_subscription_trial_title)
          .addTarget(R.id.view_subscriptions_full)
          .addTarget(R.id.text_deduction)
          .addTarget(R.id.text_discount)
          .addTarget(R.id.divider)
          .addTarget(R.id.text_total_price_title)
          .addTarget(R.id.text_total_price)
          .addTarget(R.id.view_payment_methods)
          .addTarget(R.id.text_subscription_terms_title)
          .addTarget(R.id.text_subscription_terms);

  /**
   * Scene root for both transitions, and only its descendants named in them animate.
   */
  @BindView(R.id.view_items)
  ViewGroup viewItems;

  @BindView(R.id.view_header)
  View viewHeader;

  @BindView(R.id.text_thanks)
  TextView textThanks;

  @BindView(R.id.view_subscription_title)
  View viewSubscriptionTitle;

  @BindView(R.id.text_subscription_title)
  TextView textSubscriptionTitle;

  @BindView(R.id.text_subscription_description)
  TextView textSubscriptionDescription;

  @BindView(R.id.text_subscription_trial_title)
  TextView textSubscriptionTrialTitle;

  @BindView(R.id.text_benefits)
  TextView textBenefits;

  @BindView(R.id.view_subscription)
  View viewSubscription;

  @BindView(R.id.text_subscription_price)
  TextView textSubscriptionPrice;

  /**
   * Its background must be a RippleDrawable with at least three layers, because
   * updateSubscriptionFg casts it and indexes layers 1 and 2. The same holds for
   * viewSubscriptionTrialFg.
   */
  @BindView(R.id.view_subscription_fg)
  View viewSubscriptionFg;

  @BindView(R.id.view_subscription_trial)
  View viewSubscriptionTrial;

  @BindView(R.id.text_subscription_trial_special_offer)
  TextView textSubscriptionTrialSpecialOffer;

  @BindView(R.id.text_subscription_trial_payment_period)
  TextView textSubscriptionTrialPaymentPeriod;

  @BindView(R.id.view_subscription_trial_fg)
  View viewSubscriptionTrialFg;

  @BindView(R.id.text_deduction)
  TextView textDeduction;

  @BindView(R.id.text_discount)
  TextView textDiscount;

  @BindView(R.id.divider)
  View divider;

  @BindView(R.id.text_total_price)
  TextView textTotalPrice;

  /**
   * Shown in place of buttonJoinPremiumClub, and every place that sets either one gives the two
   * opposite visibilities.
   */
  @BindView(R.id.view_payment_methods_staff)
  View viewPaymentMethodsStaff;

  @BindView(R.id.button_join_premium_club)
  Button buttonJoinPremiumClub;

  @BindView(R.id.button_pay)
  Button buttonPay;

  /**
   * Held as a plain View rather than a Button, and updatePayButton passes it on with the other two
   * pay buttons.
   */
  @BindView(R.id.button_pay_with_google)
  View buttonPayWithGoogle;

  @BindView(R.id.button_pay_with_other_method)
  Button buttonPayWithOtherMethod;

  @BindView(R.id.text_subscription_terms)
  TextView textSubscriptionTerms;

  /**
   * Set in createPresenter, and the click handlers and clickable terms spans all call through it.
   */
  private SubscriptionTrialPresenterInterface presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.subscription_trial);

    ViewCompat.setBackground(viewHeader, new SubscriptionDeductionDrawable(this));

    // The layout draws under the system bars, so this listener turns system bar, keyboard and
    // cutout insets into padding. The top inset is not padded; instead it moves textThanks down by
    // that inset plus 4 dp.
    ViewCompat.setOnApplyWindowInsetsListener(getViewContent(), (v, insets) -> {
      Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.displayCutout());
      getViewContent().setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textThanks.getLayoutParams();
      // Java reads the old margin before the assignment on the right runs, so one expression both
      // stores and compares, and requestLayout fires only on a change. For example, a 63 px top
      // inset plus a 4 dp value of 11 px gives 74, so the first pass relays out and later passes
      // with the same insets do not.
      if (layoutParams.topMargin != (layoutParams.topMargin = systemInsets.top + CommonUtils.dpToPx(getContext(), 4))) {
        textThanks.requestLayout();
      }
      // Consumed here, so the insets are not passed on to child views.
      return WindowInsetsCompat.CONSUMED;
    });

    // The title text is in black_87per, followed by the same pink asterisk that opens the
    // deduction line in updateSelectedSubscription.
    textSubscriptionTitle.setText(new SpannedStringBuilder(getContext())
        .setTextColorRes(R.color.black_87per)
        .append(R.string.subscription_trial_title)
        .unsetTextColor()
        .setTextColorRes(R.color.pink1)
        .append("*")
        .build());

    // The payment period number is the fixed 30 passed here, formatted as an integer, and does not
    // come from the subscription data.
    textSubscriptionTrialPaymentPeriod.setText(String.format(getString(R.string.subscription_trial_payment_period), Formatter.formatIntegerNumber(30)));

    // True on a fresh start. After recreation it restores what onSaveInstanceState stored, and
    // getBoolean yields false when the key is absent, which shows the payment methods.
    boolean isJoinPremiumClubVisible = savedInstanceState == null || savedInstanceState.getBoolean("isJoinPremiumClubVisible");
    viewPaymentMethodsStaff.setVisibility(isJoinPremiumClubVisible ? View.GONE : View.VISIBLE);
    buttonJoinPremiumClub.setVisibility(isJoinPremiumClubVisible ? View.VISIBLE : View.GONE);

    setFullscreen();
    onViewCreationFinished();
  }

  @Override
  protected SubscriptionTrialPresenterInterface createPresenter() {
    // Kept in a field as well as returned, because the click handlers and terms spans reach the
    // presenter through the field.
    presenter = new SubscriptionTrialPresenter();
    return presenter;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Re-applies the flags only when focus returns, restoring fullscreen if they were cleared
    // while the window was unfocused.
    if (hasFocus) {
      setFullscreen();
    }
  }

  private void setFullscreen() {
    // LAYOUT_STABLE and LAYOUT_FULLSCREEN let content run under the status bar, which is why
    // onCreate handles insets itself; FULLSCREEN hides the status bar.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                     View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                     View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  public void setIsForOldOrder(boolean isForOldOrder) {
    textThanks.setText(isForOldOrder ? R.string.subscription_thanks_for_previous_order : R.string.subscription_thanks);
  }

  public void updateSubscriptions(PremiumSubscription subscription, PremiumSubscription trialSubscription, Currency currency) {
    // The description quotes the main subscription's deduction price and the price tile shows its
    // full price, while the trial offer supplies only its description.
    textSubscriptionDescription.setText(String.format(getString(R.string.subscription_trial_description), Formatter.formatPrice(subscription.getDeductionPrice(), currency)));
    textSubscriptionTrialTitle.setText(trialSubscription.getDescription());
    textSubscriptionPrice.setText(Formatter.formatPrice(subscription.getPriceFull(), currency));
  }

  public void updateSelectedSubscription(PremiumSubscription subscription, Currency currency, boolean isSubscriptionSelected) {
    // Started before any change below, since a delayed transition records the starting state at
    // this call and animates toward what follows.
    TransitionUtils.beginDelayedTransitionIfPossible(viewItems, discountTransition);

    // Exactly one of the main title block and the trial title shows, depending on which offer is
    // selected.
    viewSubscriptionTitle.setVisibility(isSubscriptionSelected ? View.VISIBLE : View.GONE);
    textSubscriptionTrialTitle.setVisibility(!isSubscriptionSelected ? View.VISIBLE : View.GONE);

    if (getConfig().isStoreFreeShippingEnabled()) {
      // With store free shipping on, the text also quotes the premium free-shipping discount,
      // always in USD without fractions whatever currency was passed. intValue drops any fraction
      // of the percent, so 12.5 shows as 12.
      textBenefits.setText(String.format(getString(R.string.subscription_trial_benefits_description_store), Formatter.formatIntegerNumber(subscription.getDeliveryDiscountPercent().intValue()), Formatter.formatPriceWithoutFraction(getConfig().getStoreFreeShippingPremiumDiscountUsd(), Currency.Companion.getUSD())));
    } else {
      textBenefits.setText(String.format(getString(R.string.subscription_trial_benefits_description), Formatter.formatIntegerNumber(subscription.getDeliveryDiscountPercent().intValue())));
    }

    textDeduction.setVisibility(isSubscriptionSelected ? View.VISIBLE : View.GONE);
    // Reading the visibility back ties the text update to the same condition as the line above,
    // and a hidden deduction line keeps its old text.
    if (textDeduction.getVisibility() == View.VISIBLE) {
      textDeduction.setText(new SpannedStringBuilder(getContext())
          .setTextColorRes(R.color.pink1)
          .append("*")
          .unsetTextColor()
          .append(String.format(getString(R.string.subscription_trial_deduction_price), Formatter.formatPrice(subscription.getDeductionPrice(), currency)))
          .build());
    }

    // Shown only when ShopUtils reports the discount as neither zero nor null. If formatPrice
    // renders $5.00 and the description is Welcome, the line reads -$5.00 Welcome.
    textDiscount.setVisibility(!ShopUtils.isPriceZeroOrNull(subscription.getDiscount()) ? View.VISIBLE : View.GONE);
    if (textDiscount.getVisibility() == View.VISIBLE) {
      textDiscount.setText("-" + Formatter.formatPrice(subscription.getDiscount(), currency) + " " + subscription.getDiscountDescription());
    }

    // The divider follows the deduction line's visibility, not the discount line's.
    divider.setVisibility(textDeduction.getVisibility());

    // The total uses getPrice, while getPriceFull feeds the price tile and the terms.
    textTotalPrice.setText(Formatter.formatPrice(subscription.getPrice(), currency));

    if (isSubscriptionSelected) {
      buttonJoinPremiumClub.setText(R.string.weekly_drop_main_subscription_bottom_sheet_join);
    } else {
      buttonJoinPremiumClub.setText(R.string.subscription_trial_accept_offer);
    }

    // Builds the offer-specific sentence, then the policy and terms phrases as semibold clickable
    // spans around the common_and string. Each style applies to text appended while it is set, so
    // unsetting them before common_and keeps that part plain.
    textSubscriptionTerms.setText(new SpannedStringBuilder(getContext())
      .append(isSubscriptionSelected
          ? String.format(getString(R.string.subscription_trial_deduction_terms_description), Formatter.formatPrice(subscription.getPrice(), currency), Formatter.formatPrice(subscription.getPriceFull(), currency))
          : String.format(getString(R.string.subscription_trial_terms_description), Formatter.formatPrice(subscription.getPriceFull(), currency))
      )
      .appendSpace()
      .setInterSemiBoldTypeface()
      .setTextColorRes(R.color.black_70per)
      .setClickable(textSubscriptionTerms, () -> presenter.onSubscriptionPolicyClicked(), false)
      .append(R.string.checkout_subscription_policy)
      .unsetClickable()
      .unsetTypeface()
      .unsetTextColor()
      .appendSpace()
      .append(R.string.common_and)
      .appendSpace()
      .setInterSemiBoldTypeface()
      .setTextColorRes(R.color.black_70per)
      .setClickable(textSubscriptionTerms, () -> presenter.onSubscriptionTermsClicked(), false)
      .append(R.string.checkout_subscription_terms)
      .build());

    // The badge takes its selected background when the trial is the chosen offer, which is the
    // opposite sense to the boolean.
    textSubscriptionTrialSpecialOffer.setBackgroundResource(isSubscriptionSelected ? R.drawable.subscription_trial_special_offer_bg : R.drawable.subscription_trial_special_offer_selected_bg);

    // Resource 0 removes the background, so only the chosen tile carries a selected background:
    // the right-hand one for the main subscription, the left-hand one for the trial.
    viewSubscription.setBackgroundResource(isSubscriptionSelected ? R.drawable.subscription_trial_item_selected_right_bg : 0);
    viewSubscriptionTrial.setBackgroundResource(!isSubscriptionSelected ? R.drawable.subscription_trial_item_selected_left_bg : 0);

    // The flags are opposite, so exactly one foreground shows its selected layer.
    updateSubscriptionFg(viewSubscriptionFg, isSubscriptionSelected);
    updateSubscriptionFg(viewSubscriptionTrialFg, !isSubscriptionSelected);
  }

  // Layers 1 and 2 of the ripple background hold the unselected and selected looks.
  private void updateSubscriptionFg(View view, boolean isSelected) {
    // The cast fails unless the background is a RippleDrawable, and layer 0 is left untouched.
    // With isSelected true, layer 1 drops to alpha 0 and layer 2 rises to 255, and false reverses
    // this.
    RippleDrawable drawable = ((RippleDrawable) view.getBackground());
    drawable.getDrawable(1).setAlpha(isSelected ? 0 : 255);
    drawable.getDrawable(2).setAlpha(isSelected ? 255 : 0);
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.view_subscription)
  void onSubscriptionClicked() {
    // Offer taps go straight to the presenter with no checkClick guard, unlike the pay and close
    // buttons.
    presenter.onSubscriptionClicked();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.view_subscription_trial)
  void onSubscriptionTrialClicked() {
    presenter.onSubscriptionTrialClicked();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.button_join_premium_club)
  void onJoinPremiumClubClicked() {
    // The transition starts before the swap so that both changes animate, and the new state is
    // later saved by onSaveInstanceState.
    TransitionUtils.beginDelayedTransitionIfPossible(viewItems, joinPremiumClubTransition);
    buttonJoinPremiumClub.setVisibility(View.GONE);
    viewPaymentMethodsStaff.setVisibility(View.VISIBLE);

    presenter.onJoinPremiumClubClicked();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.button_pay)
  void onPaymentMethodClicked() {
    // A true result from checkClick drops the tap before the presenter sees it, and the same guard
    // fronts the other pay buttons and close.
    if (checkClick()) return;

    presenter.onPayClicked();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.button_pay_with_google)
  void onPayWithGoogleClicked() {
    if (checkClick()) return;

    presenter.onPayWithGoogleClicked();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.button_pay_with_other_method)
  void onPayWithOtherMethodClicked() {
    if (checkClick()) return;

    presenter.onPayWithOtherMethodClicked();
  }

  public void updatePayButton(Card card, final boolean isLoading) {
    // All handling of card and isLoading lives in CheckoutFragment.updatePayButton, and this
    // screen only supplies its three pay views.
    CheckoutFragment.updatePayButton(card, isLoading, buttonPay, buttonPayWithGoogle, buttonPayWithOtherMethod);
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.button_close)
  public void onCloseClicked() {
    if (checkClick()) return;

    presenter.onCloseClicked();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stored under the key that onCreate reads back. If the two keys differ, a recreated screen
    // always shows the payment methods.
    outState.putBoolean("isJoinPremiumClubVisible", buttonJoinPremiumClub.getVisibility() == View.VISIBLE);
  }
}
