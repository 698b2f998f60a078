/*
 * Handles the last-payment-method response: stores the body on its owner, copies the card and
 * Google Pay choice into the owner's preferences in one transaction, then stops the owner's
 * request.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.LastPaymentMethodResponse
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class LastPaymentMethodHandler internal constructor(private val owner: LastPaymentMethod, c: Class<LastPaymentMethodResponse>) : RequestHandlerBaseResponse<LastPaymentMethodResponse>(c, owner) {
    override fun onReceiveValidResult(body: LastPaymentMethodResponse) {
        owner.lastPaymentMethod = body
        // When the response has neither a card nor Google Pay, the stored selection is left
        // untouched.
        if ((body.card != null) || (body.googlePay != null)) {
            Transaction.transaction {
                if (body.card != null) {
                    val cards = App.injector.cards.cardsRequest
                    // The card id is kept only when the card list is not loaded yet or already
                    // contains that card.
                    if ((cards.cards == null) || (cards.getCard(body.card!!.id) != null)) {
                        put(owner.selectedCardIdPreference, body.card!!.id)
                    }
                }
                // Set from whether googlePay is present, so a card-only response turns Google Pay
                // off.
                put(owner.isGooglePaySelectedPreference, body.googlePay != null)
            }
        }
        // Runs whether or not anything was written.
        owner.stopRequest()
    }
}
