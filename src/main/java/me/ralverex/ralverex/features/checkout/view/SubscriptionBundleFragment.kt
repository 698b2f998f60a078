/*
 * Shows a screen that lets the user choose between a single product and a discounted subscription
 * bundle, then pay for it. Click handlers forward user actions to the presenter. The public
 * methods redraw prices, the selection highlight, the terms text, a countdown on the bundle buy
 * label and the pay buttons. Visibility is the shared state that ties these together. The
 * countdown refreshes only while the bundle buy label is visible, and selection changes stop
 * toggling the buy controls once the payment methods panel is shown.
 */
package me.ralverex.ralverex.features.checkout.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.drawable.RippleDrawable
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
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionBundlePresenter
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionBundlePresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateWidthIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.utils.ColorUtils
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import me.ralverex.ralverex.utils.TimeUtils

/**
 * Binds its views with ButterKnife and draws under the system bars, so several sizes are taken
 * from window insets and the laid-out content.
 */
class SubscriptionBundleFragment : BaseFragment() {
    override fun getViewContentId() = R.id.view_content

    @BindView(R.id.view_scroll)
    lateinit var viewScroll: View
    @BindView(R.id.scroll)
    lateinit var scroll: NestedScrollView
    @BindView(R.id.image_24h_offer)
    lateinit var image24hOffer: ImageView
    @BindView(R.id.view_image_24h_offer)
    lateinit var viewImage24hOffer: View
    @BindView(R.id.button_close)
    lateinit var buttonClose: Button
    @BindView(R.id.view_bottom_bar)
    lateinit var viewBottomBar: View
    @BindView(R.id.view_product)
    lateinit var viewProduct: View
    @BindView(R.id.text_product_price)
    lateinit var textProductPrice: TextView
    @BindView(R.id.view_bundle)
    lateinit var viewBundle: View
    @BindView(R.id.text_bundle_selected_title)
    lateinit var textBundleSelectedTitle: TextView
    @BindView(R.id.text_bundle_price)
    lateinit var textBundlePrice: TextView
    @BindView(R.id.text_terms)
    lateinit var textTerms: TextView
    @BindView(R.id.text_total_price)
    lateinit var textTotalPrice: TextView

    @BindView(R.id.text_buy_bundle)
    lateinit var textBuyBundle: TextView
    @BindView(R.id.button_buy_product)
    lateinit var buttonBuyProduct: Button
    @BindView(R.id.view_payment_methods_staff)
    lateinit var viewPaymentMethodsStaff: View
    @BindView(R.id.button_pay)
    lateinit var buttonPay: Button
    @BindView(R.id.button_pay_with_google)
    lateinit var buttonPayWithGoogle: View
    @BindView(R.id.button_pay_with_other_method)
    lateinit var buttonPayWithOtherMethod: Button

    /**
     * Holds the same instance that createPresenter returns, so the click handlers and the terms
     * links can call into it.
     */
    private lateinit var presenter: SubscriptionBundlePresenterInterface

    override fun createPresenter(): SubscriptionBundlePresenterInterface {
        presenter = SubscriptionBundlePresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        return container.inflate(R.layout.subscription_bundle) as ViewGroup
    }

    /**
     * The title shows a fixed 95 percent discount, formatted as an integer and inserted into the
     * bundle discount string.
     */
    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)

        val discountPercentage = 95
        val bundleDiscountPercentageFormatted = Formatter.formatIntegerNumber(discountPercentage)
        textBundleSelectedTitle.text = String.format(activity.getString(R.string.subscription_bundle_bundle_discount), bundleDiscountPercentageFormatted)
    }

    /**
     * Each of the three `!!` throws if the activity has no inset yet. Worked example: a top inset
     * of 24 px at density 2 gives an image top margin of 24 + 80 = 104 px. The close button gets
     * the bare top inset.
     */
    override fun updateWindowInsets() {
        val bottomBarBottomPadding = activity.getWindowInsetBottom()!!
        viewBottomBar.updatePaddingsIfRequired(bottom = bottomBarBottomPadding)

        val imageTopMargin = activity.getWindowInsetTop()!! + CommonUtils.dpToPx(context, 40)
        viewImage24hOffer.updateMarginsIfRequired(top = imageTopMargin)

        val buttonTopMargin = activity.getWindowInsetTop()!!
        buttonClose.updateMarginsIfRequired(top = buttonTopMargin)
    }

    /**
     * The offer image is made 190 dp wider than the content view. The scroll view gets bottom
     * padding equal to the bottom bar's measured height, which reserves room for the bar at the
     * end of the scrolled content. Both values depend on a finished layout, which is why they are
     * set here.
     */
    override fun onLayout() {
        super.onLayout()
        image24hOffer.updateWidthIfRequired(viewContent.width + CommonUtils.dpToPx(context, 190))
        viewScroll.updatePaddingsIfRequired(bottom = viewBottomBar.height)
    }

    /**
     * Turns the light status bar off while this screen is attached. onViewDetached turns it back
     * on.
     */
    override fun onViewAttached() {
        super.onViewAttached()

        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, false)
    }

    override fun onViewDetached() {
        super.onViewDetached()

        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, true)
    }

    fun setProductPrice(price: BigDecimal, currency: Currency) {
        textProductPrice.text = Formatter.formatPrice(price, currency)
    }

    fun setBundlePrice(price: BigDecimal, currency: Currency) {
        textBundlePrice.text = Formatter.formatPrice(price, currency)
    }

    /**
     * `price` and `currency` fill the total price. The subscription price appears in the terms
     * only when the bundle is selected. With the product selected, a null price makes updateTerms
     * show the product wording instead.
     */
    fun updateSelectedSubscription(price: BigDecimal, currency: Currency,
                                   subscriptionPrice: BigDecimal, subscriptionCurrency: Currency,
                                   bundleSelected: Boolean) {
        val termsPrice = if (bundleSelected) {
            subscriptionPrice
        } else {
            null
        }

        updateTerms(termsPrice, subscriptionCurrency)

        updateSubscription(viewProduct, !bundleSelected)
        updateSubscription(viewBundle, bundleSelected)

        textBundleSelectedTitle.visibility = if (bundleSelected) {
            View.VISIBLE
        } else {
            View.GONE
        }

        textTotalPrice.text = Formatter.formatPrice(price, currency)

        // While the payment methods panel is visible, the buy controls are left as they are, so
        // the panel is not covered again. Otherwise exactly one buy control is shown: the bundle
        // label when the bundle is selected, the product button when it is not.
        if (viewPaymentMethodsStaff.visibility == View.VISIBLE) {
        } else {
            textBuyBundle.visibility = if (bundleSelected) {
                View.VISIBLE
            } else {
                View.GONE
            }

            buttonBuyProduct.visibility = if (bundleSelected) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * The cast fails unless the card's background is a RippleDrawable. Layer 1 is shown as the
     * unselected look and layer 2 as the selected look. Setting their alphas to 0 or 255 swaps the
     * look without replacing the drawable.
     */
    private fun updateSubscription(subscriptionView: View, selected: Boolean) {
        val background = subscriptionView.background as RippleDrawable

        val backgroundDefault = background.getDrawable(1)
        val backgroundSelected = background.getDrawable(2)

        backgroundDefault.alpha = if (selected) {
            0
        } else {
            255
        }

        backgroundSelected.alpha = if (selected) {
            255
        } else {
            0
        }
    }

    /**
     * A null price selects the product description. A price selects the bundle description with
     * the formatted price inserted. Both branches end with the same policy and terms links. Each
     * link is underlined by setUnderline and calls the matching presenter method when tapped.
     */
    private fun updateTerms(bundlePrice: BigDecimal?, bundleCurrency: Currency) {
        fun onPolicyClicked() {
            presenter.onPolicyClicked()
        }

        fun onTermsClicked() {
            presenter.onTermsClicked()
        }

        if (bundlePrice == null) {
            textTerms.text = SpannedStringBuilder(context)
                .append(R.string.subscription_bundle_product_terms_description)
                .appendSpace()
                .setUnderline()
                .setClickable(textTerms, ::onPolicyClicked, underline = false)
                .append(R.string.checkout_subscription_policy)
                .unsetClickable()
                .unsetUnderline()
                .appendSpace()
                .append(R.string.common_and)
                .appendSpace()
                .setUnderline()
                .setClickable(textTerms, ::onTermsClicked, underline = false)
                .append(R.string.checkout_subscription_terms)
                .build()
        } else {
            val description = String.format(
                getString(R.string.subscription_bundle_bundle_terms_description),
                Formatter.formatPrice(bundlePrice, bundleCurrency)
            )

            textTerms.text = SpannedStringBuilder(context)
                .append(description)
                .appendSpace()
                .setUnderline()
                .setClickable(textTerms, ::onPolicyClicked, underline = false)
                .append(R.string.checkout_subscription_policy)
                .unsetClickable()
                .unsetUnderline()
                .appendSpace()
                .append(R.string.common_and)
                .appendSpace()
                .setUnderline()
                .setClickable(textTerms, ::onTermsClicked, underline = false)
                .append(R.string.checkout_subscription_terms)
                .build()
        }
    }

    /**
     * Does nothing while the bundle buy label is hidden. The remaining time is clamped at zero, so
     * an offer that expired 5000 ms ago shows a zero time instead of a negative one.
     */
    fun updateBuyBundleButton(expiredTime: DateYYYYMMDDTHHMMSS_SSSZ) {
        if (textBuyBundle.visibility == View.VISIBLE) {
            val lifeTime = expiredTime.timeInMillis - CommonUtils.getCurrentTimeMillis()
            val lifeTimeFinal = if (lifeTime < 0) {
                0L
            } else {
                lifeTime
            }

            val newText = String.format(getString(R.string.subscription_bundle_bundle_buy), TimeUtils.millisToString(lifeTimeFinal))
            updateSubscribeButtonCounter(newText)
        }
    }

    /**
     * A change in length replaces the text outright. When the length is the same, the text is
     * rebuilt from the old text, and each character that differs is put in red. Worked example:
     * old "Buy 12:05" and new "Buy 12:04" differ only at index 8. The builder copies old[0..8),
     * adds a red "4" and reaches length 9, so the tail copy is empty. If no character changed, the
     * builder stays empty and the text is not touched.
     */
    private fun updateSubscribeButtonCounter(newText: String) {
        val oldText = textBuyBundle.text

        if (oldText.length != newText.length) {
            textBuyBundle.text = newText
        } else {
            val builder = SpannedStringBuilder(textBuyBundle)
            var counter = 0

            // Changed characters are highlighted, unchanged runs are copied as is
            newText.forEachIndexed { index, newChar ->
                if (newChar != oldText[index]) {
                    builder.append(oldText.subSequence(counter, index))
                        .setTextColorRes(R.color.red7)
                        .append(newChar)
                        .unsetTextColor()
                    // `counter` marks where the next unchanged run of the old text starts.
                    counter = index + 1
                }
            }

            if (builder.length() != 0) {
                // After the last change, the builder's length equals `counter`. This copies the
                // rest of the old text that follows the last changed character.
                builder.append(oldText.subSequence(builder.length(), oldText.length))

                textBuyBundle.text = builder.build()

                // Starts one fade per changed position, so each new red character returns to the
                // normal color on its own.
                newText.forEachIndexed { index, newChar ->
                    if (newChar != oldText[index]) {
                        animateSubscribeButtonCounterDigitColor(index)
                    }
                }
            }
        }
    }

    /**
     * Over 500 ms, the interpolated color moves from red7 to black_87per. Each frame rebuilds the
     * label with only the character at `digitPosition` recolored.
     */
    private fun animateSubscribeButtonCounterDigitColor(digitPosition: Int) {
        val colorFrom = ContextCompat.getColor(context, R.color.red7)
        val colorTo = ContextCompat.getColor(context, R.color.black_87per)

        ValueAnimatorWithData.ofFloat(
            500L,
            object : UpdateListener() {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    val ratio: Float = animator.animatedValue as Float

                    // The animation can outlive the view binding. It cancels itself if the label
                    // was never bound or the text has become too short for this position.
                    if (!::textBuyBundle.isInitialized) {
                        animator.cancel()
                    } else {
                        val counter = textBuyBundle.text

                        if (digitPosition >= counter.length) {
                            animator.cancel()
                        } else {
                            val spannableBefore = counter.subSequence(0, digitPosition)
                            val spannableAfter = counter.subSequence(digitPosition + 1, counter.length)
                            val digit = counter[digitPosition]
                            val digitColor = ColorUtils.lerpColor(colorFrom, colorTo, ratio)

                            textBuyBundle.text = SpannedStringBuilder(textBuyBundle)
                                .append(spannableBefore)
                                .setTextColor(digitColor)
                                .append(digit)
                                .unsetTextColor()
                                .append(spannableAfter)
                                .build()
                        }
                    }
                }

                override fun onAnimationEndWithoutCancel(animator: Animator) {
                }
            },
            floatArrayOf(0f, 1f)
        )
            .start()
    }

    /**
     * Built when the fragment is created. It animates only the content, the bottom bar, the
     * payment panels and both buy controls when showPaymentMethodsButtons swaps them.
     */
    private val buyTransition: Transition = AutoTransition().apply {
        addTarget(R.id.view_content)
        addTarget(R.id.view_bottom_bar)
        addTarget(R.id.view_payment_methods)
        addTarget(R.id.view_payment_methods_staff)
        addTarget(R.id.text_buy_bundle)
        addTarget(R.id.button_buy_product)
    }

    /**
     * The transition has to begin before the visibility changes so it can capture both states.
     * From this point, updateSelectedSubscription leaves the buy controls hidden.
     */
    fun showPaymentMethodsButtons() {
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent as ViewGroup, buyTransition)
        textBuyBundle.visibility = View.GONE
        buttonBuyProduct.visibility = View.GONE
        viewPaymentMethodsStaff.visibility = View.VISIBLE
    }

    /**
     * Only the product and bundle cards are made unclickable. The buy and pay buttons stay active.
     */
    fun disableButtons() {
        viewProduct.isClickable = false
        viewBundle.isClickable = false
    }

    @OnClick(R.id.view_product)
    fun onProductClicked() {
        presenter.onProductClicked()
    }

    @OnClick(R.id.view_bundle)
    fun onBundleClicked() {
        presenter.onBundleClicked()
    }

    /**
     * The bundle label and the product button share one handler. The presenter is assumed to know
     * which option is selected.
     */
    @OnClick(R.id.text_buy_bundle, R.id.button_buy_product)
    fun onBuyClicked() {
        presenter.onBuyClicked()
    }

    /**
     * This handler, like the other-method and close handlers, forwards the click only when
     * checkClick() returns false. The product, bundle and buy handlers do not check.
     */
    @OnClick(R.id.button_pay)
    fun onPaymentMethodClicked() {
        if (!checkClick()) {
            presenter.onPayClicked()
        }
    }

    @OnClick(R.id.button_pay_with_other_method)
    fun onPayWithOtherMethodClicked() {
        if (!checkClick()) {
            presenter.onPayWithOtherMethodClicked()
        }
    }

    @OnClick(R.id.button_close)
    fun onCloseClicked() {
        if (!checkClick()) {
            presenter.onCloseClicked()
        }
    }

    /**
     * Reuses the pay button logic from CheckoutFragment, so this screen's pay buttons look and
     * behave the same as they do there.
     */
    fun updatePayButton(selectedPaymentMethod: Card?, waitingResponse: Boolean) {
        CheckoutFragment.updatePayButton(
            selectedPaymentMethod,
            waitingResponse,
            buttonPay,
            buttonPayWithGoogle,
            buttonPayWithOtherMethod
        )
    }
}
