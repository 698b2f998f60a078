/*
 * Renders a spin-and-win coupon checkout screen: a countdown, the coupon image, the pay button
 * with the coupon price, totals and savings, and an optional premium-membership add-on block. The
 * fragment only displays values and forwards taps. The presenter made in createPresenter supplies
 * the prices and handles the checkbox, info, pay, policy and terms actions. Each click handler
 * first asks checkClick or checkClickForDialog and returns early when that returns true. A caller
 * can call beginSubscriptionOnOrderDiscountTransaction before changing the add-on block so that
 * the targeted views animate.
 */
package me.ralverex.ralverex.features.spin_and_win.view

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnClick
import java.math.BigDecimal
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinCheckoutPresenter
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinCheckoutPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

class SpinAndWinCheckoutFragment : BaseFragment() {

    @BindView(R.id.text_counter_hours)
    lateinit var textCounterHours: TextView
    @BindView(R.id.text_counter_mins)
    lateinit var textCounterMins: TextView
    @BindView(R.id.text_counter_secs)
    lateinit var textCounterSecs: TextView
    @BindView(R.id.text_counter_millis)
    lateinit var textCounterMillis: TextView
    @BindView(R.id.text_total_price)
    lateinit var textTotalPrice: TextView
    @BindView(R.id.button_pay)
    lateinit var buttonPay: Button
    @BindView(R.id.text_discount)
    lateinit var textDiscount: TextView
    @BindView(R.id.image_coupon)
    lateinit var imageCoupon: ImageView
    @BindView(R.id.text_terms)
    lateinit var textTerms: TextView
    @BindView(R.id.check_subscription_on_order_add_premium_membership)
    lateinit var checkSubscriptionOnOrderAddPremiumMembership: CheckBox
    @BindView(R.id.text_subscription_on_order_info)
    lateinit var textSubscriptionOnOrderInfo: TextView
    @BindView(R.id.text_subscription_on_order_description)
    lateinit var textSubscriptionOnOrderDescription: TextView
    @BindView(R.id.text_subscription_on_order_discount)
    lateinit var textSubscriptionOnOrderDiscount: TextView
    @BindView(R.id.divider_subscription_on_order)
    lateinit var dividerSubscriptionOnOrder: View
    @BindView(R.id.text_subscription_on_order_subscription_discount)
    lateinit var textSubscriptionOnOrderSubscriptionDiscount: View
    @BindView(R.id.text_subscription_on_order_price)
    lateinit var textSubscriptionOnOrderPrice: TextView
    @BindView(R.id.text_flash_sale_discount_badge)
    lateinit var textFlashSaleDiscountBadge: View

    @BindView(R.id.divider_subscription_on_order_top)
    lateinit var dividerSubscriptionOnOrderTop: View

    /**
     * Assigned only in createPresenter. The click handlers and the clickable spans in the terms
     * text all call through it, so using it before createPresenter has run throws.
     */
    private lateinit var presenter: SpinAndWinCheckoutPresenterInterface

    /**
     * A single AutoTransition reused on every call. Only the five views with these ids animate
     * when a delayed transition starts with it.
     */
    private var subscriptionOnOrderDiscountTransition: Transition = AutoTransition()
            .addTarget(R.id.view_payment)
            .addTarget(R.id.text_subscription_on_order_discount)
            .addTarget(R.id.text_total_price)
            .addTarget(R.id.text_discount)
            .addTarget(R.id.button_pay)

    override fun getViewContentId(): Int =
        R.id.scroll

    override fun createPresenter(): SpinAndWinCheckoutPresenterInterface {
        presenter = SpinAndWinCheckoutPresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        return inflater.inflate(R.layout.checkout_spin_and_win, container, false) as ViewGroup
    }

    /**
     * Hides the top divider, the subscription-discount label and the flash-sale badge; nothing in
     * this class shows them again. The add-on price starts as ShopUtils.ZERO_PRICE formatted in
     * the injected currency.
     */
    override fun onViewBound(savedInstanceState: Bundle?) {
        dividerSubscriptionOnOrderTop.visibility = View.GONE
        textSubscriptionOnOrderSubscriptionDiscount.visibility = View.GONE
        textFlashSaleDiscountBadge.visibility = View.GONE

        textSubscriptionOnOrderPrice.text = Formatter.formatPrice(ShopUtils.ZERO_PRICE, App.injector.currency)
    }

    override fun updateWindowInsets() {
        // Top inset goes into the app bar padding and the bottom inset into the content margin and
        // the dummy navigation-bar height. The !! calls throw if the fragment has no activity or
        // an inset is still null.
        appBarLayout.setPadding(
                appBarLayout.paddingLeft,
                activity!!.windowInsetTop!!,
                appBarLayout.paddingRight,
                appBarLayout.paddingBottom
        )
        viewContent.updateMarginsIfRequired(bottom = activity!!.windowInsetBottom!!)
        viewNavigationBarDummy.updateHeightIfRequired(activity!!.windowInsetBottom!!)
    }

    override fun isSnackbarScrollHeightChangeEnabled(): Boolean {
        return false
    }

    fun setTotalPrice(price: BigDecimal, currency: Currency) {
        textTotalPrice.text = String.format(getString(R.string.checkout_spin_and_win_total_price), Formatter.formatPrice(price, currency))
    }

    fun setDiscountPrice(price: BigDecimal, currency: Currency) {
        textDiscount.text = String.format(getString(R.string.checkout_spin_and_win_saved_price), Formatter.formatPrice(price, currency))
    }

    /**
     * Shows or hides these five add-on views together. The discount badge text is switched
     * separately by setSubscriptionOnOrderBadgeDiscountVisibility.
     */
    fun setSubscriptionOnOrderDiscountVisibility(visible: Boolean) {
        textSubscriptionOnOrderPrice.visibility = if (visible) View.VISIBLE else View.GONE
        checkSubscriptionOnOrderAddPremiumMembership.visibility = if (visible) View.VISIBLE else View.GONE
        textSubscriptionOnOrderInfo.visibility = if (visible) View.VISIBLE else View.GONE
        textSubscriptionOnOrderDescription.visibility = if (visible) View.VISIBLE else View.GONE
        dividerSubscriptionOnOrder.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun beginSubscriptionOnOrderDiscountTransaction() {
        // Starts a delayed transition on the content view, so only view changes made after this
        // call in the same frame animate. It casts viewContent to ViewGroup.
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent as ViewGroup, subscriptionOnOrderDiscountTransition)
    }

    fun setSubscriptionOnOrderBadgeDiscountVisibility(visible: Boolean) {
        textSubscriptionOnOrderDiscount.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSubscriptionOnOrderDiscount(discountPrice: BigDecimal, currency: Currency) {
        // Prepends a minus sign to the formatted amount, so a saving of 5 shows as "-" followed by
        // the formatted 5.
        textSubscriptionOnOrderDiscount.text = "-" + Formatter.formatPrice(discountPrice, currency)
    }

    fun setSubscriptionOnOrderDescription(cartDiscountPrice: BigDecimal, currency: Currency) {
        textSubscriptionOnOrderDescription.text = String.format(getString(R.string.subscription_on_order_benefits_cart), Formatter.formatPriceWithoutFraction(cartDiscountPrice, currency))
    }

    /**
     * The coupon price is a whole number and is always formatted in USD, whatever currency the
     * other prices use. It also rebuilds the terms text, which repeats the same price.
     */
    fun setCouponPrice(couponPrice: Int) {
        buttonPay.text = String.format(getString(R.string.checkout_spin_and_win_pay), Formatter.formatPriceWithoutFraction(couponPrice, Currency.USD))
        updateTerms(couponPrice)
    }

    fun setImageCoupon(isAdvanced: Boolean) {
        // Uses the default coupon artwork unless isAdvanced is true.
        var image = R.drawable.checkout_spin_and_win_200_0
        if (isAdvanced) {
            image = R.drawable.checkout_spin_and_win_300_200
        }
        imageCoupon.setImageResource(image)
    }

    /**
     * Android calls this listener whenever the checked state changes, including changes made by
     * setSubscriptionOnOrderAddPremiumMembershipChecked. So every toggle reaches the presenter
     * through here.
     */
    @OnCheckedChanged(R.id.check_subscription_on_order_add_premium_membership)
    fun onSubscriptionOnOrderAddPremiumMembershipCheckedChanged() {
        if (checkClickForDialog()) {
            return
        }

        presenter.onAddPremiumMembershipCheckedChanged()
    }

    @OnClick(R.id.text_subscription_on_order_description)
    fun onSubscriptionOnOrderDescriptionClicked() {
        if (checkClickForDialog()) {
            return
        }

        // Flips the checkbox instead of calling the presenter directly. The checked-change handler
        // above then notifies the presenter.
        setSubscriptionOnOrderAddPremiumMembershipChecked(!isSubscriptionOnOrderAddPremiumMembershipChecked)
    }

    @OnClick(R.id.text_subscription_on_order_info)
    fun onSubscriptionOnOrderInfoClicked() {
        if (checkClickForDialog()) {
            return
        }

        presenter.onSubscriptionOnOrderInfoClicked()
    }

    val isSubscriptionOnOrderAddPremiumMembershipChecked: Boolean
        get() = checkSubscriptionOnOrderAddPremiumMembership.isChecked

    fun setSubscriptionOnOrderAddPremiumMembershipChecked(checked: Boolean) {
        checkSubscriptionOnOrderAddPremiumMembership.isChecked = checked
    }

    @OnClick(R.id.button_pay)
    fun onPaymentMethodClicked() {
        // Uses checkClick rather than checkClickForDialog, unlike the add-on handlers.
        if (checkClick()) {
            return
        }

        presenter.onPayClicked()
    }

    /**
     * Builds the terms text in this order: the description with the price inserted twice, an
     * underlined policy link, the word for "and", then an underlined terms link. Each link's click
     * goes to the presenter.
     */
    private fun updateTerms(couponPrice: Int) {
        val priceString = Formatter.formatPriceWithoutFraction(couponPrice, Currency.USD)
        textTerms.text = SpannedStringBuilder(context)
                .append(String.format(getString(R.string.checkout_spin_and_win_terms_description), priceString, priceString)).appendSpace()
                .setUnderline().setClickable(textTerms, { presenter.onPolicyClicked() }, false).append(R.string.checkout_subscription_policy).unsetClickable().unsetUnderline().appendSpace()
                .append(R.string.common_and).appendSpace()
                .setUnderline().setClickable(textTerms, { presenter.onTermsClicked() }, false).append(R.string.checkout_subscription_terms).build()
    }

    fun disableButtons() {
        // Only the checkbox stops responding to direct taps; its state can still be set from code.
        checkSubscriptionOnOrderAddPremiumMembership.isClickable = false
    }

    /**
     * A null end timestamp or one already in the past shows all zeros.
     */
    fun updateCounter(endTimestamp: Long?) {
        val currentTimestamp = CommonUtils.currentTimeMillis
        var diff: Long = 0
        if (endTimestamp != null) {
            diff = endTimestamp - currentTimestamp
        }
        if (diff < 0) {
            diff = 0
        }
        // Splits the remaining milliseconds into fields. For 3,725,450 ms: hours 3725450/3600000 =
        // 1, minutes 125450/60000 = 2, seconds 5450/1000 = 5, tenths 450/100 = 4, displayed as 01
        // 02 05 4.
        val hours = (diff / 3600000).toInt()
        val mins = (diff % 3600000 / 60000).toInt()
        val secs = (diff % 60000 / 1000).toInt()
        val tenths = (diff % 1000 / 100).toInt()

        // Two digits each, the counter shows tenths of a second last
        textCounterHours.text = "" + hours / 10 + hours % 10
        // Writing tens then units gives two digits below 100. Hours of 100 or more show more
        // digits, for example 123 becomes "12" + "3".
        textCounterMins.text = "" + mins / 10 + mins % 10
        textCounterSecs.text = "" + secs / 10 + secs % 10
        textCounterMillis.text = tenths.toString()
    }

    fun showHintSubscriptionOnOrderDialogIfPossible(discountPrice: BigDecimal, currency: Currency) {
        // Opens a full-screen dialog from the presenter's activity every time this is called.
        val dialog = presenter.getActivity().showFullScreenDialog(R.layout.hint_spin_and_win_checkout)

        val viewHint = dialog.findViewById<HintCheckoutView>(R.id.view_hint)
        // Hands the hint view the description text view, the dialog and this fragment's activity.
        viewHint.init(textSubscriptionOnOrderDescription, dialog, activity)

        val textTitle = dialog.findViewById<TextView>(R.id.text_title)
        // The title shows the discount formatted without a fraction part.
        textTitle.text = String.format(getString(R.string.checkout_hint_title), Formatter.formatPriceWithoutFraction(discountPrice, currency))
    }
}
