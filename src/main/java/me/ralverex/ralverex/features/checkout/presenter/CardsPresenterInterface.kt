/*
 * Declares the two actions of the saved cards screen: adding a card and removing one by its id.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface CardsPresenterInterface : PresenterInterface {
    fun onCardAddClicked()
    fun onCardRemoveClicked(id: Long)
}
