/*
 * Declares the calls the review screen's view makes into its presenter: queries about whether a
 * reason is free-text or selected, and handlers for clicks, focus, send and close.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface SubscriptionUnsubscribeReviewPresenterInterface : PresenterInterface {

    fun isOtherReason(reasonId: Long): Boolean
    fun isReasonSelected(reasonId: Long): Boolean
    fun onReasonClicked(reasonId: Long)
    fun onOtherReasonFocusChanged(hasFocus: Boolean, reasonId: Long)
    fun onActionDoneClicked()
    fun onSendClicked()
    fun onCloseClicked()
    fun onBackToAppClicked()
}
