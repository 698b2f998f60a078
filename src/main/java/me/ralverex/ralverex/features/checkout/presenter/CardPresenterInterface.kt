/*
 * Declares what a card entry screen calls on its presenter: setup queries, button clicks, one
 * change event per field, keyboard done and focus loss.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface CardPresenterInterface : PresenterInterface {
    /**
     * The elements are untyped, so callers must cast them.
     */
    fun getBillingCountries(): List<*>
    fun isInitialized(): Boolean

    fun onCardAddClicked()
    fun onErrorDialogDoneClicked()

    fun onCardNumberChanged()
    fun onExpDateChanged()
    fun onCvcChanged()
    fun onCardholderNameChanged()
    fun onBillingCountryChanged()
    fun onBillingPostcodeChanged()

    fun onActionDoneClicked()
    fun onFieldFocusLost()
}
