/*
 * Actions the invite-friends view forwards to its presenter.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface InviteFriendsPresenterInterface : PresenterInterface {
    fun onInviteClicked()
    fun onLoginClicked()
    fun onBackClicked()
}
