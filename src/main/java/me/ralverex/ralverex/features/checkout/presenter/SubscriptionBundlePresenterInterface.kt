/*
 * Declares the subscription bundle screen actions a presenter handles, such as close, product,
 * bundle, buy and pay taps, alongside payment sheet and failure dialog callbacks.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface SubscriptionBundlePresenterInterface :
    FragmentPresenterInterface,
    PaymentMethodsBottomSheetFeature.Listener,
    CheckoutFragment.PaymentFailedDialogListener {

    fun onCloseClicked()

    fun onProductClicked()

    fun onBuyClicked()

    fun onBundleClicked()

    fun onPayClicked()

    fun onPayWithOtherMethodClicked()

    fun onTermsClicked()

    fun onPolicyClicked()
}
