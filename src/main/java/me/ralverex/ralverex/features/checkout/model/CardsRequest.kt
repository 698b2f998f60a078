/*
 * Loads the saved cards and keeps them as a mutable list that add and remove requests edit in
 * place. A fetch finishes only when the cards response has arrived and, if this fetch had to ask
 * for it, the last payment method has loaded too; checkStopRequest runs from both sides and
 * returns early until both are ready. The RequestWaitPerformer links the last payment method
 * request to this one and is given checkStopRequest, abortStaff and abort as its callbacks.
 * selectedCard looks up the last payment method's selected id in the current list.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.Card
import me.ralverex.ralverex.features.checkout.model.dto.CardsResponse
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.RequestWaitPerformer
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class CardsRequest(private val cardsModel: Cards) : RequestBase() {
    private val lastPaymentMethod = App.injector.checkout.lastPaymentMethod
    private val lastPaymentMethodWaitPerformer = RequestWaitPerformer(lastPaymentMethod, this,
        { checkStopRequest() }, { abortStaff() }, { abort() })
    private var lastPaymentMethodRequested = false
    private var cardsResponse: CardsResponse? = null
    private var cardsList: MutableList<Card>? = null
    val selectedCard: Card? get() = lastPaymentMethod.selectedCardId?.let { getCard(it) }

    val cards: List<Card>? get() = cardsList

    override fun abort() {
        super.abort()
        abortStaff()
    }

    /**
     * Drops the pending response and wait state but keeps cardsList, so an aborted fetch leaves
     * the shown cards in place.
     */
    private fun abortStaff() {
        abortRequest()
        cardsResponse = null
        lastPaymentMethodRequested = false
        lastPaymentMethodWaitPerformer.abort()
    }

    override fun clear() {
        super.clear()
        cardsResponse = null
        cardsList = null
    }

    /**
     * Listeners are notified after clearing, so they see the empty list before the new fetch
     * starts.
     */
    fun clearAndRequestCards() {
        abort()
        clear()
        notifyListeners()
        requestCards()
    }

    fun requestCards() {
        if (isUpdating()) return
        startRequest()
        cardsModel.requestsObserver.perform(this) {
            App.injector.webClient.requestCards(
                object : RequestHandlerBaseResponse<CardsResponse>(CardsResponse::class.java, this) {
                    override fun onReceiveValidResult(body: CardsResponse) {
                        cardsResponse = body
                        checkStopRequest()
                    }
                    override fun onError(error: RequestError) {
                        abortStaff()
                        super.onError(error)
                    }
                })
        }
        // The last payment method is requested only if not yet loaded; the flag makes
        // checkStopRequest wait for it.
        if (lastPaymentMethod.lastPaymentMethod == null) {
            lastPaymentMethodWaitPerformer.addListener()
            lastPaymentMethodRequested = true
            lastPaymentMethod.requestLastPaymentMethod()
        }
    }

    private fun checkStopRequest() {
        val response = cardsResponse ?: return
        // Waits only for a last payment method request this fetch started itself.
        if (lastPaymentMethodRequested && lastPaymentMethod.isUpdating()) return
        cardsList = response.cards.toMutableList()
        lastPaymentMethodRequested = false
        cardsResponse = null
        // A selected card missing from the fresh list is deselected.
        lastPaymentMethod.selectedCardId?.also {
            if (getCard(it) == null) lastPaymentMethod.selectCard(null)
        }
        stopRequest()
    }

    /**
     * Deselection happens even when the list is not loaded; if the card is absent, nothing is
     * aborted.
     */
    internal fun removeCard(cardId: Long, notifyChanged: Boolean) {
        if (lastPaymentMethod.isCardSelected(cardId)) lastPaymentMethod.selectCard(null)
        val list = cardsList ?: return
        val index = list.indexOfFirst { it.id == cardId }
        if (index == -1) return
        abort()
        list.removeAt(index)
        if (notifyChanged) {
            resetError()
            notifyListeners()
        }
    }

    /**
     * No-op until a list is loaded; the new card goes first, at index 0.
     */
    internal fun addCard(card: Card) {
        val list = cardsList ?: return
        list.add(0, card)
        abort()
        resetError()
        notifyListeners()
    }

    fun getCard(cardId: Long) = cardsList?.firstOrNull { it.id == cardId }
}
