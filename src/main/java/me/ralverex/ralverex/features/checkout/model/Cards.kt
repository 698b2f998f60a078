/*
 * Owns the shared RequestsObserver and the single CardsRequest list; add and remove requests are
 * created here so each registers with that observer and edits that list.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.features.common.model.RequestsObserver

class Cards {
    val requestsObserver = RequestsObserver()
    val cardsRequest = CardsRequest(this)

    fun abort() {
        requestsObserver.abort()
        cardsRequest.abort()
    }

    fun clear(keepCardsRequest: Boolean) {
        requestsObserver.clear()
        if (!keepCardsRequest) cardsRequest.clear()
    }

    fun createCardAddRequest() = CardAdd(this)

    fun createCardRemoveRequest(cardId: Long) = CardRemove(this, cardId)
}
