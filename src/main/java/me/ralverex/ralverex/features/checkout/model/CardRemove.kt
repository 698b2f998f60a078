/*
 * Removes a saved card optimistically: the card is deselected and dropped from the shared
 * CardsRequest list before the server call is made. On success, a cards fetch that was running
 * when removal began is restarted; on failure the list is cleared and fetched again to undo the
 * local change.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class CardRemove(private val cards: Cards, private val cardId: Long) : RequestBase() {

    init {
        setObserver(cards.requestsObserver.createObserver(this))
    }

    fun requestCardRemove(notifyChanged: Boolean) {
        if (isUpdating()) return
        // Captured before removeCard, since removeCard aborts the cards request when the card is
        // in the list.
        val updating = cards.cardsRequest.isUpdating()
        cards.cardsRequest.removeCard(cardId, notifyChanged)
        startRequest {
            App.injector.webClient.requestCardRemove(cardId, object : RequestHandlerBaseResponseNullBody(this) {
                override fun onReceiveValidResult() {
                    if (updating) {
                        cards.cardsRequest.abort()
                        cards.cardsRequest.requestCards()
                    }
                    stopRequest()
                }

                override fun onError(error: RequestError) {
                    cards.cardsRequest.clearAndRequestCards()
                    super.onError(error)
                }
            })
        }
    }
}
