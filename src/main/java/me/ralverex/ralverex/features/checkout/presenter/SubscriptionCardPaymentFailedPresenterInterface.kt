/*
 * Declares what a presenter for the subscription card payment failed screen handles: changes to
 * card and billing fields, focus loss, next and done actions, the error dialog, billing countries
 * and an initialization check.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.common.model.dto.Country
import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface SubscriptionCardPaymentFailedPresenterInterface : PresenterInterface {

    fun onErrorDialogDoneClicked()

    fun onBillingCountryChanged()

    fun onActionDoneClicked()

    fun onBillingPostcodeChanged()

    fun onCardholderNameChanged()

    fun onCardNumberChanged()

    fun onExpDateChanged()

    fun onCvcChanged()

    fun getBillingCountries(): List<Country>

    fun isInitialized(): Boolean

    fun onFieldFocusLost()

    fun onNextClicked()

}
