/*
 * Contract for the lifetime checkout presenter: a fragment presenter that also takes
 * payment-method sheet and payment-failed callbacks, plus click handlers for links, paying,
 * subscribing and choosing methods.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface SubscriptionLifetimePresenterInterface: FragmentPresenterInterface,
        PaymentMethodsBottomSheetFeature.Listener, CheckoutFragment.PaymentFailedDialogListener {
    fun onTermsClicked()
    fun onPolicyClicked()
    fun onPayClicked()
    fun onSubscribeClicked()
    fun onPayWithGoogleClicked()
    fun onPayWithOtherMethodClicked()
}
