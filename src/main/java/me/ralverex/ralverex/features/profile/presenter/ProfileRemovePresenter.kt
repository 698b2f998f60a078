/*
 * Runs the profile removal screen. A tap first asks for confirmation, and only the confirmation
 * sends the removal request. The ProfileRemove model is fetched through restoreOrCreateViewModel
 * under its class name rather than made fresh each time. The listener registered in
 * onViewCreationStarted handles the outcome. On success it logs the user out, returns RESULT_OK to
 * the screen that started it and finishes; on failure it shows an error whose retry resends the
 * request.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.app.Activity
import android.os.Bundle
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.profile.model.ProfileRemove
import me.ralverex.ralverex.features.profile.view.ProfileRemoveActivity

class ProfileRemovePresenter : BasePresenter(), ProfileRemovePresenterInterface {
    companion object

    private lateinit var activity: ProfileRemoveActivity
    private val isContentViewHiddenInitial = false
    private lateinit var profileRemove: ProfileRemove

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as ProfileRemoveActivity

        profileRemove = restoreOrCreateViewModel(ProfileRemove::class.java.name, Creator { ProfileRemove() }) as ProfileRemove
        registerRequestListener(profileRemove, object : RequestBase.Listener {
            // Unlike the edit screen's listener, this one has no state check, so any error-free
            // state update counts as a completed removal.
            override fun onStateUpdatedWithoutError() {
                application.logout(true)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()

                analytics.profileRemoveSuccess()
            }

            override fun onError(error: RequestError) {
                activity.showErrorSnackBarWithRetryOnNetworkError(error) { profileRemove.requestProfileRemove() }
            }

            override fun updateProgress() { updateProgressVisibility() }
        })
    }

    override fun isContentViewHiddenInitial(): Boolean = isContentViewHiddenInitial

    override fun onProfileRemoveClicked() {
        activity.showProfileRemoveConfirmationDialog()
    }

    override fun onProfileRemoveConfirmClicked() {
        profileRemove.requestProfileRemove()
        analytics.profileRemoveConfirmClicked()
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // Progress follows only the removal model's busy flag, since this screen runs no other
        // request.
        activity.setProgressDialogSmallVisibility(profileRemove.isUpdating)
    }
}
