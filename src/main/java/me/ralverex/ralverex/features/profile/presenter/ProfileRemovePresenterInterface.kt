/*
 * Presenter callbacks for removing a profile: a first remove click, then a confirming click.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface ProfileRemovePresenterInterface : PresenterInterface {
    fun onProfileRemoveClicked()
    fun onProfileRemoveConfirmClicked()
}
