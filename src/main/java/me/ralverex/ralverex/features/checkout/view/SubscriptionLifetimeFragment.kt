/*
 * Shows a lifetime-subscription offer with regular and lifetime prices, a benefits text, terms
 * with two clickable links and a countdown subscribe label, and passes user actions to the
 * presenter made in createPresenter. The public set and update methods only fill views with
 * formatted prices and strings. Each countdown tick rewrites only the characters that changed,
 * tints them red, and starts one 500 ms animator per changed character to fade it back to the
 * normal color. Tapping the subscribe label hides it and reveals the payment methods through an
 * AutoTransition, which also stops the countdown because updateSubscribeButton acts only while the
 * label is visible. Attaching and detaching the view switch the light status bar background off
 * and back on.
 */
package me.ralverex.ralverex.features.checkout.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import butterknife.BindView
import butterknife.OnClick

import java.math.BigDecimal

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.Card
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionLifetimePresenter
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionLifetimePresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateWidthIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.view.BaseStoreFragment
import me.ralverex.ralverex.utils.ColorUtils
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import me.ralverex.ralverex.utils.TimeUtils

class SubscriptionLifetimeFragment : BaseStoreFragment() {
    @BindView(R.id.text_title)
    lateinit var textTitle: TextView
    @BindView(R.id.text_benefits)
    lateinit var textBenefits: TextView

    @BindView(R.id.text_subscription_regular_title)
    lateinit var textSubscriptionRegularTitle: TextView
    @BindView(R.id.text_subscription_regular_price)
    lateinit var textSubscriptionRegularPrice: TextView

    @BindView(R.id.text_subscription_unlimited_price)
    lateinit var textSubscriptionUnlimitedPrice: TextView
    @BindView(R.id.text_subscription_unlimited_description)
    lateinit var textSubscriptionUnlimitedDescription: TextView

    @BindView(R.id.text_terms)
    lateinit var textTerms: TextView

    @BindView(R.id.text_subscribe)
    lateinit var textSubscribe: TextView

    @BindView(R.id.scroll)
    lateinit var scroll: NestedScrollView
    @BindView(R.id.view_scroll)
    lateinit var viewScroll: View

    @BindView(R.id.view_image_24h_offer)
    lateinit var viewImage24hOffer: View
    @BindView(R.id.image_24h_offer)
    lateinit var image24hOffer: ImageView

    @BindView(R.id.view_bottom_bar)
    lateinit var viewBottomBar: View

    @BindView(R.id.view_payment_methods_staff)
    lateinit var viewPaymentMethodsStaff: View

    @BindView(R.id.text_total_price)
    lateinit var textTotalPrice: TextView

    @BindView(R.id.button_pay)
    lateinit var buttonPay: Button
    @BindView(R.id.button_pay_with_google)
    lateinit var buttonPayWithGoogle: View
    @BindView(R.id.button_pay_with_other_method)
    lateinit var buttonPayWithOtherMethod: Button

    /**
     * Only these targets are animated when onSubscribeClicked begins the delayed transition; other
     * views inside viewContent change without animation.
     */
    private val subscribeTransition: Transition = AutoTransition()
        .addTarget(R.id.view_content)
        .addTarget(R.id.view_bottom_bar)
        .addTarget(R.id.view_payment_methods)
        .addTarget(R.id.view_payment_methods_staff)
        .addTarget(R.id.text_subscribe)

    /**
     * It is assigned only in createPresenter, so any click handler or link lambda that runs before
     * that call throws on the uninitialized lateinit.
     */
    private lateinit var presenter: SubscriptionLifetimePresenterInterface

    override fun createPresenter(): SubscriptionLifetimePresenterInterface {
        presenter = SubscriptionLifetimePresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        return container.inflate(R.layout.subscription_lifetime) as ViewGroup
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)

        // The first line is the title in yellow, then a line break, then the benefits string in
        // the default color, all inside textTitle.
        val title = SpannedStringBuilder(textTitle)
            .setTextColorRes(R.color.yellow27)
            .append(R.string.subscription_lifetime_title)
            .appendNewLine()
            .unsetTextColor()
            .append(R.string.subscription_lifetime_benefits)
            .build()

        textTitle.text = title
    }

    override fun onLayout() {
        super.onLayout()

        // This requires the activity's top inset to be known by layout time, because the non-null
        // assertion throws if it is still null.
        val windowInsetTop = activity.windowInsetTop!!
        viewImage24hOffer.updateMarginsIfRequired(
            top = CommonUtils.dpToPx(context, 32) + windowInsetTop
        )

        // The offer image is set to 190 dp wider than the content, so it extends past the content
        // width.
        image24hOffer.updateWidthIfRequired(viewContent.width + CommonUtils.dpToPx(context, 190))

        // The scroll content gets bottom padding equal to the bar's measured height, so its end
        // can scroll clear of the bottom bar.
        viewScroll.updatePaddingsIfRequired(bottom = viewBottomBar.height)
    }

    fun setSubscriptionRegularPrice(pricePerMonth: BigDecimal, priceFull: BigDecimal, currency: Currency) {
        // The title template receives the per-month price, while the price line below shows the
        // full price.
        textSubscriptionRegularTitle.text = getString(R.string.subscription_lifetime_regular_subscription).format(
            Formatter.formatPrice(pricePerMonth, currency)
        )
        textSubscriptionRegularPrice.text = Formatter.formatPrice(priceFull, currency)
    }

    fun setSubscriptionLifetimePrice(price: BigDecimal, priceFull: BigDecimal, currency: Currency) {
        textSubscriptionUnlimitedPrice.text = Formatter.formatPrice(price, currency)
        textSubscriptionUnlimitedDescription.text = getString(R.string.subscription_lifetime_unlimited_description).format(
            Formatter.formatPrice(priceFull, currency)
        )

        // The total above the pay buttons repeats the lifetime price, not priceFull.
        textTotalPrice.text = Formatter.formatPrice(price, currency)
    }

    fun setSubscriptionBenefits(paymentsDocumentsCountWithDiscount: Int) {
        // With store free shipping enabled, the text also shows the premium shipping discount,
        // which is always formatted in USD without fraction digits, whatever currency the prices
        // use.
        if (config.isStoreFreeShippingEnabled) {
            val freeShippingPremiumPrice = Formatter.formatPriceWithoutFraction(config.storeFreeShippingPremiumDiscountUsd, Currency.USD)
            val benefits = getString(R.string.subscription_lifetime_description_store).format(
                Formatter.formatIntegerNumber(paymentsDocumentsCountWithDiscount),
                freeShippingPremiumPrice
            )

            textBenefits.text = benefits
        } else {
            val benefits = getString(R.string.subscription_lifetime_description).format(
                Formatter.formatIntegerNumber(paymentsDocumentsCountWithDiscount)
            )

            textBenefits.text = benefits
        }
    }

    fun updateTerms(subscriptionPrice: BigDecimal, currency: Currency) {
        // Both links are white and clickable, joined by "and"; the second link's color and click
        // span are still open when build is called.
        val terms = SpannedStringBuilder(context)
            .append(getString(R.string.subscription_lifetime_terms_description).format(Formatter.formatPrice(subscriptionPrice, currency)))
            .appendSpace()
            .setTextColorRes(R.color.white)
            .setClickable(textTerms, { presenter.onPolicyClicked() }, false)
            .append(R.string.checkout_subscription_policy)
            .unsetClickable()
            .unsetTextColor()
            .appendSpace()
            .append(R.string.common_and)
            .appendSpace()
            .setTextColorRes(R.color.white)
            .setClickable(textTerms, { presenter.onTermsClicked() }, false)
            .append(R.string.checkout_subscription_terms)
            .build()

        textTerms.text = terms
    }

    fun updateSubscribeButton(expiredTime: DateYYYYMMDDTHHMMSS_SSSZ) {
        // Once onSubscribeClicked hides the label, further ticks change nothing.
        if (textSubscribe.visibility == View.VISIBLE) {
            var millisRemaining = expiredTime.timeInMillis.minus(CommonUtils.getCurrentTimeMillis())
            // A past expiry is clamped so the label reads zero time; for example, expiry 5000 ms
            // ago gives -5000, which becomes 0.
            if (millisRemaining < 0) {
                millisRemaining = 0
            }

            val buttonText = getString(R.string.subscription_lifetime_subscribe).format(
                TimeUtils.millisToString(millisRemaining)
            )

            updateSubscribeButtonCounter(buttonText)
        }
    }

    // Highlights the characters that differ from the current text, then fades each of them back.
    private fun updateSubscribeButtonCounter(newText: String) {
        val oldText = textSubscribe.text
        // When the length changes, for example a time string gaining or losing a character, the
        // text is replaced outright with no highlighting or animation.
        if (oldText.length != newText.length) {
            textSubscribe.text = newText
            return
        }

        val builder = SpannedStringBuilder(textSubscribe)

        // This marks where the run of unchanged characters that still has to be copied from
        // oldText begins.
        var appendFrom = 0
        for (index in newText.indices) {
            if (newText[index] == oldText[index]) {
                continue
            }

            val char = newText[index]

            // The unchanged run is copied from oldText, then the new character is appended in red.
            // For "10:00" becoming "09:00", indices 0 and 1 differ, so the builder holds red "0"
            // and red "9".
            builder
                .append(oldText.subSequence(appendFrom, index))
                .setTextColorRes(R.color.red7)
                .append(char)
                .unsetTextColor()

            appendFrom = index + 1
        }

        // An empty builder means every character matched, so the current text and its spans stay
        // as they are.
        if (builder.length() == 0) {
            return
        }

        // The builder length equals the index just after the last changed character, so this
        // copies the unchanged tail. In the example above the builder length is 2, so ":00" is
        // appended.
        builder.append(oldText.subSequence(builder.length(), oldText.length))

        textSubscribe.text = builder.build()

        // Each changed position gets its own independent fade animator.
        oldText.indices
            .filter { newText[it] != oldText[it] }
            .forEach(::animateSubscribeButtonCounterDigitColor)
    }

    /**
     * This fades one character from red7 to black_87per as the animated fraction runs from 0 to 1
     * over 500 ms.
     */
    private fun animateSubscribeButtonCounterDigitColor(digitPos: Int) {
        val textFromColor = ContextCompat.getColor(context, R.color.red7)
        val textToColor = ContextCompat.getColor(context, R.color.black_87per)

        ValueAnimatorWithData.ofFloat(500, object : UpdateListener() {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val animFraction = valueAnimator.animatedValue as Float

                // Frames that arrive after the view is unbound, or before it is bound, cancel the
                // animator instead of touching the view.
                if (!::textSubscribe.isInitialized) {
                    valueAnimator.cancel()
                    return
                }

                // The text is read again on each frame, so a newer countdown string is recolored
                // at the same position.
                val oldText = textSubscribe.text

                // If the text has become shorter than the animated position, the animation is
                // abandoned.
                if (digitPos >= oldText.length) {
                    valueAnimator.cancel()
                    return
                }

                val subSequenceBefore = oldText.subSequence(0, digitPos)
                val subSequenceAfter = oldText.subSequence(digitPos + 1, oldText.length)
                val char = oldText[digitPos]
                val color = ColorUtils.lerpColor(
                    textFromColor,
                    textToColor,
                    animFraction,
                )

                // Each frame rebuilds the whole label with only this character colored at the
                // interpolated color.
                textSubscribe.text = SpannedStringBuilder(textSubscribe)
                    .append(subSequenceBefore)
                    .setTextColor(color)
                    .append(char)
                    .unsetTextColor()
                    .append(subSequenceAfter)
                    .build()
            }

            override fun onAnimationEndWithoutCancel(animator: Animator) {
            }
        }, 0f, 1f).start()
    }

    @OnClick(R.id.text_subscribe)
    fun onSubscribeClicked() {
        // The delayed transition must start before the visibility changes below so that those
        // changes are animated.
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent as ViewGroup, subscribeTransition)

        textSubscribe.visibility = View.GONE
        viewPaymentMethodsStaff.visibility = View.VISIBLE

        presenter.onSubscribeClicked()
    }

    override fun onViewAttached() {
        super.onViewAttached()

        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, false)
    }

    override fun onViewDetached() {
        super.onViewDetached()

        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, true)
    }

    @OnClick(R.id.button_pay)
    fun onPaymentMethodClicked() {
        // When checkClick returns true, the tap is ignored and nothing reaches the presenter; the
        // same guard is used by the other pay buttons.
        if (checkClick()) return

        presenter.onPayClicked()
    }

    @OnClick(R.id.button_pay_with_google)
    fun onPayWithGoogleClicked() {
        if (checkClick()) return

        presenter.onPayWithGoogleClicked()
    }

    @OnClick(R.id.button_pay_with_other_method)
    fun onPayWithOtherMethodClicked() {
        if (checkClick()) return

        presenter.onPayWithOtherMethodClicked()
    }

    fun updatePayButton(activeCard: Card?, googlePayAvailable: Boolean) {
        // The choice of visible pay buttons is delegated to CheckoutFragment's shared logic, based
        // on the active card and Google Pay availability.
        CheckoutFragment.updatePayButton(activeCard, googlePayAvailable, buttonPay, buttonPayWithGoogle, buttonPayWithOtherMethod)
    }

    fun smoothResetScrolling() {
        // This scrolls back to the very top with animation.
        scroll.smoothScrollTo(0, 0)
    }

    override fun getViewContentId(): Int {
        // This tells the base fragment which view is the content root; it is the same view that
        // the transition targets and onSubscribeClicked cast to ViewGroup.
        return R.id.view_content
    }
}
