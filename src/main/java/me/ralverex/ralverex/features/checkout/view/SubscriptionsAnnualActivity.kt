/*
 * Shows a premium-subscription offer with annual, half-annual trial and monthly options. It fills
 * in prices, benefits, a total line and clickable terms text when the presenter calls its update
 * methods, and passes every tap back to that presenter. onCreate sets the layout and picks which
 * of two areas is visible: the join button or the payment-method area. That choice is saved in
 * onSaveInstanceState under "isJoinPremiumClubVisible" and read back on recreation. Tapping join
 * hides the button and shows the payment methods with an animated transition.
 */
package me.ralverex.ralverex.features.checkout.view

import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import java.util.Calendar
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.Card
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionsAnnualPresenter
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionsAnnualPresenter.SubscriptionSelected
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionsAnnualPresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.weekly_drop.view.CounterView

class SubscriptionsAnnualActivity : BaseActivity() {

    @BindView(R.id.view_counter)
    lateinit var viewCounter: CounterView
    @BindView(R.id.view_items)
    lateinit var viewItems: ViewGroup
    @BindView(R.id.view_subscription_annual)
    lateinit var viewSubscriptionAnnual: View
    @BindView(R.id.view_subscription_half_annual_selected)
    lateinit var viewSubscriptionHalfAnnualSelected: View
    @BindView(R.id.view_subscription_half_annual)
    lateinit var viewSubscriptionHalfAnnual: View
    @BindView(R.id.view_subscription_month)
    lateinit var viewSubscriptionMonth: View
    @BindView(R.id.view_payment_methods_staff)
    lateinit var viewPaymentMethodsStaff: View
    @BindView(R.id.button_pay)
    lateinit var buttonPay: Button
    @BindView(R.id.button_pay_with_google)
    lateinit var buttonPayWithGoogle: View
    @BindView(R.id.button_pay_with_other_method)
    lateinit var buttonPayWithOtherMethod: Button
    @BindView(R.id.text_benefits)
    lateinit var textBenefits: TextView
    @BindView(R.id.text_thanks)
    lateinit var textThanks: TextView
    @BindView(R.id.text_subscription_annual_price)
    lateinit var textSubscriptionAnnualPrice: TextView
    @BindView(R.id.text_subscription_annual_selected_title)
    lateinit var textSubscriptionAnnualSelectedTitle: TextView
    @BindView(R.id.text_subscription_half_annual_price)
    lateinit var textSubscriptionHalfAnnualPrice: TextView
    @BindView(R.id.text_subscription_month_price)
    lateinit var textSubscriptionMonthPrice: TextView
    @BindView(R.id.text_title)
    lateinit var textTitle: TextView
    @BindView(R.id.text_total_price)
    lateinit var textTotalPrice: TextView
    @BindView(R.id.text_total_price_description)
    lateinit var textTotalPriceDescription: TextView
    @BindView(R.id.button_join_premium_club)
    lateinit var buttonJoinPremiumClub: Button
    @BindView(R.id.text_subscription_terms)
    lateinit var textSubscriptionTerms: TextView

    /**
     * Assigned only in createPresenter. Click handlers and the terms spans read it, so reaching
     * them before createPresenter runs throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SubscriptionsAnnualPresenterInterface
    /**
     * Limits the animation to the listed ids. When the join button collapses and the
     * payment-method area appears, only these views animate.
     */
    private val joinPremiumClubTransition: Transition = AutoTransition()
        .addTarget(R.id.view_items)
        .addTarget(R.id.view_payment_methods)
        .addTarget(R.id.view_payment_methods_staff)
        .addTarget(R.id.button_join_premium_club)
        .addTarget(R.id.text_subscription_terms_title)
        .addTarget(R.id.text_subscription_terms)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscriptions_annual)
        // With no saved bundle or no saved key, this defaults to true, so a fresh start shows the
        // join button. After a user taps join and the screen is recreated, the saved value is
        // false and the payment methods show instead. The key must match the one written in
        // onSaveInstanceState.
        val showJoinPremiumClubButton = savedInstanceState?.getBoolean("isJoinPremiumClubVisible") ?: true
        // The two areas are kept mutually exclusive: exactly one of them is visible at any time.
        viewPaymentMethodsStaff.visibility = if (showJoinPremiumClubButton) View.GONE else View.VISIBLE
        buttonJoinPremiumClub.visibility = if (showJoinPremiumClubButton) View.VISIBLE else View.GONE
        // Runs only after the layout is set and both initial visibilities are applied.
        onViewCreationFinished()
    }

    /**
     * Keeps its own reference as the interface type so the click handlers and the span callbacks
     * can call the presenter directly.
     */
    override fun createPresenter(): SubscriptionsAnnualPresenterInterface {
        presenter = SubscriptionsAnnualPresenter()
        return presenter
    }

    /**
     * Replaces the thank-you and title texts with limited-offer wording and reveals the counter.
     * The counter's time arrives separately through updateCounter.
     */
    fun showCounter() {
        textThanks.setText(R.string.subscriptions_after_order_you_made_purchase)
        textTitle.setText(R.string.subscriptions_after_order_limited_offer)
        viewCounter.visibility = View.VISIBLE
    }

    fun setThanksForOrderVisibility(visible: Boolean) {
        textThanks.visibility = if (visible) {
            View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout, so the views below
            // do not shift when it is hidden.
            View.INVISIBLE
        }
    }

    fun updateCounter(expiredTime: Calendar) {
        viewCounter.update(expiredTime)
    }

    /**
     * Only the annual and full subscriptions are read here. Each pricePerMonth is formatted in the
     * given currency into the per-month template, and `!!` throws if either value is null.
     */
    fun updateSubscriptions(
        subscriptionAnnual: PremiumSubscription,
        subscriptionPremiumFull: PremiumSubscription,
        subscriptionHalfAnnualNotTrial: PremiumSubscription,
        subscriptionHalfAnnualTrial: PremiumSubscription,
        currency: Currency
    ) {
        textSubscriptionAnnualPrice.text = String.format(getString(R.string.subscriptions_after_order_price_per_month_old), Formatter.formatPrice(subscriptionAnnual.pricePerMonth!!, currency))
        textSubscriptionMonthPrice.text = String.format(getString(R.string.subscriptions_after_order_price_per_month_old), Formatter.formatPrice(subscriptionPremiumFull.pricePerMonth!!, currency))
    }

    /**
     * Redraws everything that depends on the chosen option. When the store free-shipping flag is
     * on, the benefits text also carries a USD amount from config without fractions.
     * deliveryDiscountPercent must be non-null in both branches.
     */
    fun updateSelectedSubscription(
        selectedSubscription: SubscriptionSelected,
        subscription: PremiumSubscription,
        currency: Currency
    ) {
        if (config.isStoreFreeShippingEnabled) {
            textBenefits.text = String.format(
                getString(R.string.subscription_trial_benefits_description_store),
                Formatter.formatIntegerNumber(subscription.deliveryDiscountPercent!!),
                Formatter.formatPriceWithoutFraction(config.storeFreeShippingPremiumDiscountUsd, Currency.USD)
            )
        } else {
            textBenefits.text = String.format(
                getString(R.string.subscription_trial_benefits_description),
                Formatter.formatIntegerNumber(subscription.deliveryDiscountPercent!!)
            )
        }

        // The annual "selected" title and the half-annual selected view appear only for their own
        // option. HalfAnnualNotTrial and Monthly hide both.
        textSubscriptionAnnualSelectedTitle.visibility = if (selectedSubscription == SubscriptionSelected.Annual) View.VISIBLE else View.GONE
        viewSubscriptionHalfAnnualSelected.visibility = if (selectedSubscription == SubscriptionSelected.HalfAnnualTrial) View.VISIBLE else View.GONE
        // Each row's highlight layer shows only for its own option. HalfAnnualNotTrial matches
        // none of the three rows, so it leaves every row unhighlighted.
        updateSubscription(viewSubscriptionAnnual, selectedSubscription == SubscriptionSelected.Annual)
        updateSubscription(viewSubscriptionHalfAnnual, selectedSubscription == SubscriptionSelected.HalfAnnualTrial)
        updateSubscription(viewSubscriptionMonth, selectedSubscription == SubscriptionSelected.Monthly)
        // The total uses subscription.price, while the terms text below uses priceFull, so the two
        // can show different amounts.
        textTotalPrice.text = Formatter.formatPrice(subscription.price, currency)
        // For Annual, specialOfferPercent (for example 40) is formatted as an integer into the
        // discount template. HalfAnnualNotTrial gets the first-month wording. HalfAnnualTrial and
        // Monthly fall through to the regular-price wording.
        val totalPriceDescription = when (selectedSubscription) {
            SubscriptionSelected.Annual -> {
                String.format(
                    getString(R.string.subscriptions_after_order_price_discount_percent),
                    Formatter.formatIntegerNumber(subscription.specialOfferPercent!!)
                )
            }
            SubscriptionSelected.HalfAnnualNotTrial -> {
                getString(R.string.subscriptions_after_order_for_first_month)
            }
            else -> {
                getString(R.string.subscriptions_after_order_regular_price)
            }
        }
        textTotalPriceDescription.text = totalPriceDescription

        // Selecting the trial switches the label to accept-offer wording. The same label is
        // inserted twice into the terms sentence, so the terms quote exactly what the button says.
        val isHalfAnnualTrialSelected = selectedSubscription == SubscriptionSelected.HalfAnnualTrial
        val buttonText = if (isHalfAnnualTrialSelected) {
            getString(R.string.subscriptions_after_order_accept_offer)
        } else {
            getString(R.string.subscriptions_after_order_join_premium_club)
        }
        // The price is always priceFull. HalfAnnualNotTrial shares the per-month template with
        // Monthly because only Annual and HalfAnnualTrial have their own branches.
        val subscriptionPrice = when (selectedSubscription) {
            SubscriptionSelected.Annual -> String.format(getString(R.string.subscriptions_after_order_terms_description_per_annual), Formatter.formatPrice(subscription.priceFull!!, currency))
            SubscriptionSelected.HalfAnnualTrial -> String.format(getString(R.string.subscriptions_after_order_terms_description_per_half_annual_old), Formatter.formatPrice(subscription.priceFull!!, currency))
            else -> String.format(getString(R.string.subscriptions_after_order_terms_description_per_month_old), Formatter.formatPrice(subscription.priceFull!!, currency))
        }
        // Uses the same condition as buttonText, so the button and the terms sentence change
        // together.
        buttonJoinPremiumClub.setText(if (isHalfAnnualTrialSelected) R.string.subscriptions_after_order_accept_offer else R.string.subscriptions_after_order_join_premium_club)

        // Builds the terms as one styled string: the description, then the policy and terms
        // phrases as semibold, tinted, clickable spans that call the presenter. Style and
        // clickability are unset after the policy phrase so the word "and" stays plain. The last
        // span is not unset because build ends the text there.
        textSubscriptionTerms.text = SpannedStringBuilder(context)
            .append(String.format(getString(R.string.subscriptions_after_order_terms_description), buttonText, subscriptionPrice, buttonText))
            .appendSpace()
            .setInterSemiBoldTypeface()
            .setTextColorRes(R.color.black_70per)
            .setClickable(textSubscriptionTerms,
                          { presenter.onSubscriptionPolicyClicked() },
                          false)
            .append(R.string.checkout_subscription_policy)
            .unsetClickable()
            .unsetTypeface()
            .unsetTextColor()
            .appendSpace()
            .append(R.string.common_and)
            .appendSpace()
            .setInterSemiBoldTypeface()
            .setTextColorRes(R.color.black_70per)
            .setClickable(textSubscriptionTerms,
                          { presenter.onSubscriptionTermsClicked() },
                          false)
            .append(R.string.checkout_subscription_terms)
            .build()
    }

    // The second layer of the ripple background is the selection highlight
    private fun updateSubscription(view: View, isSelected: Boolean) {
        (view.background as RippleDrawable).getDrawable(1).alpha = if (isSelected) 255 else 0
    }

    /**
     * Row taps only notify the presenter. The highlight and totals change only when
     * updateSelectedSubscription is called.
     */
    @OnClick(R.id.view_subscription_annual)
    fun onSubscriptionAnnualClicked() {
        presenter.onSubscriptionAnnualClicked()
    }

    /**
     * The half-annual row maps to the trial callback, not the non-trial one.
     */
    @OnClick(R.id.view_subscription_half_annual)
    fun onSubscriptionHalfAnnualClicked() {
        presenter.onSubscriptionHalfAnnualTrialClicked()
    }

    @OnClick(R.id.view_subscription_month)
    fun onSubscriptionMonthlyClicked() {
        presenter.onSubscriptionMonthlyClicked()
    }

    /**
     * The transition is started before the visibility changes so that those changes fall within
     * it. The resulting hidden button state is what onSaveInstanceState persists.
     */
    @OnClick(R.id.button_join_premium_club)
    fun onJoinPremiumClubClicked() {
        TransitionUtils.beginDelayedTransitionIfPossible(viewItems, joinPremiumClubTransition)
        buttonJoinPremiumClub.visibility = View.GONE
        viewPaymentMethodsStaff.visibility = View.VISIBLE
        presenter.onJoinPremiumClubClicked()
    }

    @OnClick(R.id.button_pay)
    fun onPaymentMethodClicked() {
        // When checkClick() returns true the tap is dropped. The same guard wraps the pay, Google
        // Pay, other-method and close handlers, but not the option rows or the join button.
        if (checkClick())
            return

        presenter.onPayClicked()
    }

    @OnClick(R.id.button_pay_with_google)
    fun onPayWithGoogleClicked() {
        if (checkClick())
            return

        presenter.onPayWithGoogleClicked()
    }

    @OnClick(R.id.button_pay_with_other_method)
    fun onPayWithOtherMethodClicked() {
        if (checkClick())
            return

        presenter.onPayWithOtherMethodClicked()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isJoinPremiumClubVisible", buttonJoinPremiumClub.visibility == View.VISIBLE)
    }

    /**
     * Delegates to CheckoutFragment.updatePayButton. That method decides how the three pay buttons
     * reflect the card and Google Pay availability.
     */
    fun updatePayButton(card: Card?, isGooglePayAvailable: Boolean) {
        CheckoutFragment.updatePayButton(card, isGooglePayAvailable, buttonPay, buttonPayWithGoogle, buttonPayWithOtherMethod)
    }

    @OnClick(R.id.button_close)
    fun onCloseClicked() {
        if (checkClick())
            return

        presenter.onCloseClicked()
    }

    /**
     * Empty companion object: it declares no members.
     */
    companion object
}
