/*
 * Loads the saved cards, shows them once they are present, and handles adding and removing a card.
 * onViewCreationStarted must run first, because every other method reads the lateinit fields it
 * sets, and reading them earlier throws. After that, cardsListener turns each state, error or
 * progress event from cardsRequest into a view refresh, a retry snackbar or a visibility update.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.content.Intent
import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.Cards
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CardsActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.utils.Analytics

class CardsPresenter : BasePresenter(), CardsPresenterInterface {
    private lateinit var activity: CardsActivity
    private lateinit var cards: Cards
    private lateinit var cardsRequest: CardsRequest

    /**
     * These callbacks are shared for cardsRequest, and onError retries with the same requestCards
     * call that the screen starts with.
     */
    private val cardsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updateView()
        }

        override fun onError(error: RequestError) {
            activity.showErrorSnackBarWithRetryOnNetworkError(error) {
                cardsRequest.requestCards()
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    override fun onViewCreationStarted(state: Bundle?) {
        super.onViewCreationStarted(state)

        activity = getActivity() as CardsActivity
        cards = App.injector.getCards()
        cardsRequest = cards.cardsRequest
        registerRequestListener(cardsRequest, cardsListener)
    }

    override fun onViewCreationFinished(state: Bundle?) {
        super.onViewCreationFinished(state)

        cardsRequest.requestCards()
        // Shows whatever cards the request already holds, if any.
        updateView()
    }

    override fun isContentVisible(): Boolean {
        return cardsRequest.cards != null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for REQUEST_CARD, whatever its resultCode, redraws from the current cards,
        // and other request codes are ignored.
        when (requestCode) {
            Requests.REQUEST_CARD -> updateView()
        }
    }

    private fun updateView() {
        if (isContentVisible()) {
            // The non-null assertion depends on the isContentVisible check above.
            activity.showCards(cardsRequest.cards!!)
        }
    }

    override fun onCardAddClicked() {
        startActivityForResult(Intent(context, CardActivity::class.java), Requests.REQUEST_CARD)
        analytics.startCardAdded(Analytics.CardAddedSource.Cards)
    }

    override fun onCardRemoveClicked(id: Long) {
        cards.createCardRemoveRequest(id).requestCardRemove(false)
        // The card is taken off the list here, not in response to the remove request's callbacks.
        activity.removeCard(id)
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The initial spinner shows only while nothing has loaded and a request is running, so a
        // later refresh with cards present leaves it off.
        setInitialProgressVisibility(cardsRequest.cards == null && cardsRequest.isUpdating)
    }
}
