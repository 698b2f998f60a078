/*
 * Lists the user actions the profile edit screen forwards to its presenter: field changes,
 * birthday picking, the done action and save button, and opening profile removal.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface ProfileEditPresenterInterface: PresenterInterface {
    fun onBirthdayClicked()
    fun onUsernameChanged()
    fun onFirstNameChanged()
    fun onLastNameChanged()
    fun onGenderChanged()
    fun onEmailChanged()
    fun onActionDoneClicked()
    fun onSaveClicked()
    fun onProfileRemoveClicked()
}
