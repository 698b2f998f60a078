/*
 * Shows a checkout screen for a single product with one price, the pay buttons and a terms
 * paragraph whose policy and terms phrases can be tapped. The presenter built in createPresenter
 * is kept for the click handlers and link callbacks, which pass user actions on to it. setPrice,
 * updatePayButton and updateTerms are the public entry points that fill the bound views.
 */
package me.ralverex.ralverex.features.checkout.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.Card
import me.ralverex.ralverex.features.checkout.presenter.LifestyleCheckoutPresenter
import me.ralverex.ralverex.features.checkout.presenter.LifestyleCheckoutPresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.utils.CommonUtils
import java.math.BigDecimal

class LifestyleCheckoutFragment : BaseFragment() {
    @BindView(R.id.text_product) lateinit var textProduct: TextView
    @BindView(R.id.text_items_price) lateinit var textItemsPrice: TextView
    @BindView(R.id.text_price) lateinit var textPrice: TextView
    @BindView(R.id.text_total_price) lateinit var textTotalPrice: TextView
    @BindView(R.id.button_pay) lateinit var buttonPay: Button
    @BindView(R.id.button_pay_with_google) lateinit var buttonPayWithGoogle: View
    @BindView(R.id.button_pay_with_other_method) lateinit var buttonPayWithOtherMethod: Button
    @BindView(R.id.text_subscription_on_order_info) lateinit var textSubscriptionOnOrderInfo: TextView
    @BindView(R.id.text_terms) lateinit var textTerms: TextView

    /**
     * Assigned only in createPresenter; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: LifestyleCheckoutPresenterInterface

    override fun isSnackbarScrollHeightChangeEnabled() = false

    override fun createPresenter(): LifestyleCheckoutPresenterInterface {
        presenter = LifestyleCheckoutPresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        // attachToRoot is false, so the inflated tree is returned without being attached to
        // container. The layout's root must be a ViewGroup, or the cast throws ClassCastException.
        return inflater.inflate(R.layout.lifestyle_checkout, container, false) as ViewGroup
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        textProduct.text = getString(R.string.lifestyle_checkout_product)
        textSubscriptionOnOrderInfo.visibility = View.GONE
    }

    override fun updateWindowInsets() {
        // Each !! throws NullPointerException if the activity or an inset is still null. The
        // content is pushed down by the top inset plus the toolbar height and kept clear of the
        // bottom inset, which the dummy view fills.
        appBarLayout.updatePaddingsIfRequired(top = activity!!.windowInsetTop!!)
        viewContent.updateMarginsIfRequired(top = activity!!.windowInsetTop!! + CommonUtils.getToolbarHeight(context), bottom = activity!!.windowInsetBottom!!)
        viewNavigationBarDummy.updateHeightIfRequired(activity!!.windowInsetBottom!!)
    }

    override fun getViewContentId(): Int {
        return R.id.view_content
    }

    fun setPrice(price: BigDecimal, currency: Currency) {
        // The same formatted string goes to the unit price, the items price and the total, so all
        // three always match.
        val priceString = Formatter.formatPrice(price, currency)
        textPrice.text = priceString
        textItemsPrice.text = priceString
        textTotalPrice.text = priceString
    }

    @OnClick(R.id.button_pay) fun onPaymentMethodClicked() {
        // When checkClick returns true, the click is dropped and never reaches the presenter; the
        // other two handlers use the same guard.
        if (checkClick()) {
            return
        }
        presenter.onPayClicked()
    }

    @OnClick(R.id.button_pay_with_google) fun onPayWithGoogleClicked() {
        if (checkClick()) {
            return
        }
        presenter.onPayWithGoogleClicked()
    }

    @OnClick(R.id.button_pay_with_other_method) fun onPayWithOtherMethodClicked() {
        if (checkClick()) {
            return
        }
        presenter.onPayWithOtherMethodClicked()
    }

    fun updatePayButton(card: Card?, isGooglePayAvailable: Boolean, isOtherMethodAvailable: Boolean) {
        // updateTermsMargin reads the button visibilities, so it must run after the shared helper
        // has set them.
        CheckoutFragment.updatePayButton(card, isGooglePayAvailable, isOtherMethodAvailable, buttonPay, buttonPayWithGoogle, buttonPayWithOtherMethod)
        updateTermsMargin()
    }

    private fun updateTermsMargin() {
        // The other-method button takes precedence: the margin is 4 when it is visible, -6 when
        // only the Google Pay button shows, and 0 otherwise.
        textTerms.updateMarginsIfRequired(top = if (buttonPayWithOtherMethod.visibility == View.VISIBLE) { 4 } else if (buttonPayWithGoogle.visibility == View.VISIBLE) { -6 } else { 0 })
    }

    fun updateTerms(isOtherMethodAvailable: Boolean?) {
        // null selects the generic pay label, true the card label and false the Google Pay label.
        // The chosen label fills both placeholders in the description.
        val payString = getString(when (isOtherMethodAvailable) {
            null -> R.string.checkout_pay
            true -> R.string.checkout_payment_method_card
            false -> R.string.lifestyle_checkout_buy_with_gpay
        })

        // The result reads: the description, a space, a bold tappable policy link, a regular
        // "and", then a bold tappable terms link. Each link calls its own presenter method when
        // tapped.
        textTerms.text = SpannedStringBuilder(context)
            .append(String.format(getString(R.string.lifestyle_checkout_description), payString, payString)).appendSpace()
            .setInterSemiBoldTypeface()
            .setClickable(textTerms, { presenter.onPolicyClicked() }, false).append(R.string.checkout_subscription_policy).unsetClickable()
            .unsetTypeface().appendSpace().append(R.string.common_and).appendSpace()

            .setInterSemiBoldTypeface()
            .setClickable(textTerms, { presenter.onTermsClicked() }, false).append(R.string.checkout_subscription_terms)
            .build()
    }
}
