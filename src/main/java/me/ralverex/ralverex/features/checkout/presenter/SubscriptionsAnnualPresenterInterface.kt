/*
 * Lists the actions a subscription checkout screen sends its presenter: choosing plans, joining,
 * paying and closing. It adds payment-method sheet and payment-failed dialog callbacks.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface SubscriptionsAnnualPresenterInterface : PresenterInterface, PaymentMethodsBottomSheetFeature.Listener, CheckoutFragment.PaymentFailedDialogListener {

    fun onSubscriptionMonthlyClicked()
    fun onSubscriptionAnnualClicked()
    fun onJoinPremiumClubClicked()
    fun onPayClicked()
    fun onPayWithGoogleClicked()
    fun onPayWithOtherMethodClicked()
    fun onSubscriptionHalfAnnualTrialClicked()
    fun onSubscriptionPolicyClicked()
    fun onSubscriptionTermsClicked()
    fun onCloseClicked()
}
