/*
 * Declares the checkout screen actions a presenter handles, paying directly, with Google Pay or
 * another method, and opening terms or policy, alongside payment sheet and failure dialog
 * callbacks.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface LifestyleCheckoutPresenterInterface :
    FragmentPresenterInterface,
    PaymentMethodsBottomSheetFeature.Listener,
    CheckoutFragment.PaymentFailedDialogListener {

    fun onPayClicked()

    fun onPayWithGoogleClicked(existingPaymentMethod: Boolean = true)

    fun onPayWithOtherMethodClicked(existingPaymentMethod: Boolean = true)

    fun onTermsClicked()

    fun onPolicyClicked()
}
