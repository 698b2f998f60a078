/*
 * View events the unsubscribe confirmation presenter handles: email edits, keyboard done,
 * unsubscribe, close and back-to-app taps.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface SubscriptionUnsubscribeConfirmationPresenterInterface : PresenterInterface {
    fun onEmailChanged()
    fun onActionDoneClicked()
    fun onUnsubscribeClicked()
    fun onCloseClicked()
    fun onBackToAppClicked()
}
