/*
 * Declares what the checkout screen calls on its presenter, beyond the payment method sheet,
 * payment failure and subscription dialog listeners it also implements. These cover discount
 * offers, bonus points, pay actions, legal links and the failure bar animation.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface CheckoutPresenterInterface : FragmentPresenterInterface,
        PaymentMethodsBottomSheetFeature.Listener,
        CheckoutFragment.PaymentFailedDialogListener,
        CartFragment.SubscriptionOnOrderDialogListener {
    fun onGetDiscountClicked()
    fun onGetDiscountDialogDismissed()
    fun onGetDiscountAfterBuyClicked(cancel: Boolean)
    fun onLoseDiscountClicked()
    fun onLoseDiscountAfterBuyClicked(cancel: Boolean)
    fun onAddPremiumMembershipCheckedChanged()
    fun onBonusPointsUseClicked()
    fun onDiscountApplyRemoveClicked()
    fun onPayClicked()
    /**
     * Both pay variants default withLoweredDiscount to true, so a plain call takes that path.
     */
    fun onPayWithGoogleClicked(withLoweredDiscount: Boolean = true)
    fun onPayWithOtherMethodClicked(withLoweredDiscount: Boolean = true)
    fun onTermsClicked()
    fun onPolicyClicked()
    fun onPaymentFailedBarAnimationCompleted()
    fun onSubscriptionOnOrderInfoClicked()
    fun onSubscriptionOnOrderInfoItemClicked()
}
