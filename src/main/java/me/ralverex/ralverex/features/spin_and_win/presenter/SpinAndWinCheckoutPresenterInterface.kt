/*
 * Declares the callbacks a spin-and-win checkout presenter must handle: pay actions, terms and
 * policy links, premium-membership toggling and subscription info. It also inherits the
 * payment-method sheet and the payment-failed and subscription-on-order dialog listeners.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import me.ralverex.ralverex.features.checkout.presenter.PaymentMethodsBottomSheetFeature
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface SpinAndWinCheckoutPresenterInterface:
    FragmentPresenterInterface,
    PaymentMethodsBottomSheetFeature.Listener,
    CheckoutFragment.PaymentFailedDialogListener,
    CartFragment.SubscriptionOnOrderDialogListener
{
    fun onPayClicked()
    // Calling it with no argument passes true.
    fun onPayWithGoogleClicked(withGooglePay: Boolean = true)
    fun onTermsClicked()
    fun onPolicyClicked()
    fun onAddPremiumMembershipCheckedChanged()
    fun onSubscriptionOnOrderInfoClicked()
}
