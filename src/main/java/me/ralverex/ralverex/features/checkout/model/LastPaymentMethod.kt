/*
 * Tracks the server's last payment method and the user's chosen method, which is persisted in two
 * preferences: the selected card id and a Google Pay flag. requestLastPaymentMethod fetches the
 * server value through LastPaymentMethodHandler, which writes both preferences. selectCard and the
 * isGooglePaySelected setter write the preferences directly. The preferences are internal so the
 * handler can update them.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.LastPaymentMethodResponse
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface

class LastPaymentMethod : RequestBase() {
    var lastPaymentMethod: LastPaymentMethodResponse? = null
        internal set
    internal val selectedCardIdPreference = App.injector.getLongPreference("selectedCardId", null)
    internal val isGooglePaySelectedPreference = App.injector.getBooleanPreference("isGooglePayPaymentMethodSelected", false)

    /**
     * The preference writes join the caller's transaction, so they take effect together with the
     * caller's other writes; with keepSelectedPaymentMethod true only the response is dropped.
     */
    fun clear(keepSelectedPaymentMethod: Boolean, transaction: TransactionInterface) {
        super.clear()
        lastPaymentMethod = null
        if (!keepSelectedPaymentMethod) {
            transaction.put(selectedCardIdPreference, null)
                    .put(isGooglePaySelectedPreference, false)
        }
    }

    fun requestLastPaymentMethod() {
        startRequest { App.injector.webClient.requestLastPaymentMethod(LastPaymentMethodHandler(this, LastPaymentMethodResponse::class.java)) }
    }

    /**
     * A non-null card turns Google Pay off in the same transaction; passing null clears the card
     * but leaves the Google Pay flag as it was.
     */
    fun selectCard(cardId: Long?) {
        Transaction.transaction {
            put(selectedCardIdPreference, cardId)
            if (cardId != null) {
                put(isGooglePaySelectedPreference, false)
            }
        }
    }

    val selectedCardId: Long?
        get() = selectedCardIdPreference.get()

    /**
     * Returns false when no card is selected, since null never equals a card id.
     */
    fun isCardSelected(cardId: Long): Boolean {
        return selectedCardId == cardId
    }

    /**
     * The setter writes outside any Transaction and leaves the selected card id unchanged.
     */
    var isGooglePaySelected: Boolean
        get() = isGooglePaySelectedPreference.get()
        set(isSelected) = isGooglePaySelectedPreference.set(isSelected)
}
