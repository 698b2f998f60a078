/*
 * Contract for the update screen's presenter, adding the update-button action.
 */
package me.ralverex.ralverex.features.common.presenter

interface UpdateApplicationPresenterInterface : PresenterInterface {
    fun onUpdateClicked()
}
