/*
 * Actions the onboarding view forwards to its presenter: closing the screen and starting
 * registration.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface InviteFriendsOnboardingPresenterInterface : PresenterInterface {
    fun onCloseClicked()
    fun onRegisterClicked()
}
