/*
 * Drives the invite-friends onboarding screen. On creation it checks the invite link named by the
 * intent's linkId, and it shows content only when that check succeeds. The link-check model is
 * restored across recreation, so a result it already holds is not requested again. A successful
 * check records, in one preference transaction, that registering earns bonus points, and it resets
 * the profile banner and new-feature flags. Leaving the screen, whether by back, the close button,
 * a failed check or a finished sign-up, goes through close, which opens the main or weekly drop
 * screen and finishes this one.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.content.Intent
import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.AuthorizationFeature
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.profile.model.InviteFriendsLinkCheck
import me.ralverex.ralverex.features.profile.view.InviteFriendsOnboardingActivity
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class InviteFriendsOnboardingPresenter : BasePresenter(), InviteFriendsOnboardingPresenterInterface {
    private lateinit var activity: InviteFriendsOnboardingActivity
    private lateinit var inviteFriendsLinkCheck: InviteFriendsLinkCheck
    private lateinit var authorizationFeature: AuthorizationFeature

    /**
     * Reacts to link-check state changes; updateProgress refreshes progress and content visibility
     * as the request runs.
     */
    private val inviteFriendLinkCheckRequestListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            // data is taken as non-null once the request finishes without error; a failed check
            // closes the screen instead of showing content.
            if (inviteFriendsLinkCheck.data!!.success) Transaction.transaction {
                put(isInviteFriendsRegisterToGetBonusPointsPreference, true)
                // The banner and new-feature flags are set to false in the same transaction, so
                // they are written together with the bonus flag.
                ProfilePresenter.putInviteFriendsProfileBannerClosedInTransaction(this, false)
                ProfilePresenter.putProfileNewFeatureOpenedInTransaction(this, false)
            } else {
                close()
                analytics.inviteFriendsOnboardingLinkCheckError()
            }
        }

        override fun onError(error: RequestError) {
            // Network errors keep the screen open with a retry that reissues the same request; any
            // other error closes it.
            if (error.isNetworkError)
                activity.showErrorSnackBarWithRetryOnNetworkError(error) { requestInviteFriendLinkCheck() }
            else {
                close()
                analytics.inviteFriendsOnboardingLinkCheckError()
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)
        activity = getActivity() as InviteFriendsOnboardingActivity

        // Restored under its class name when saved state exists, so its data survives recreation.
        inviteFriendsLinkCheck = restoreOrCreateViewModel<InviteFriendsLinkCheck>(InviteFriendsLinkCheck::class.java.name, { InviteFriendsLinkCheck() })

        authorizationFeature = AuthorizationFeature(
                this,
                savedInstanceState,
                object : AuthorizationFeature.Listener() {
                    override fun onAuthorized() = close()
                },
                Analytics.Source.InviteFriendOnboarding
        )

        // Registered before any request below is started, so the listener receives its state
        // changes.
        registerRequestListener(inviteFriendsLinkCheck, inviteFriendLinkCheckRequestListener)

        // When reopened from recent tasks, skip the link check and leave the screen.
        val isLaunchedFromHistory = (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
        // Example: a fresh launch with no data requests the check; a recreation after a success
        // does nothing here; a launch from history closes with dismiss true.
        if (inviteFriendsLinkCheck.data == null && !isLaunchedFromHistory) requestInviteFriendLinkCheck()
        else if (isLaunchedFromHistory) close(true)
    }

    override fun isContentVisible(): Boolean = inviteFriendsLinkCheck.data?.success == true

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The initial spinner shows only while the request runs and no successful result is on
        // screen.
        setInitialProgressVisibility(!isContentVisible() && inviteFriendsLinkCheck.isUpdating)
    }

    /**
     * close starts the next screen and finishes this one itself before false is returned.
     */
    override fun onFinishingAfterBackPress(): Boolean {
        super.onFinishingAfterBackPress()
        close()
        return false
    }

    override fun onCloseClicked() {
        close()
        analytics.inviteFriendsOnboardingLaterClicked()
    }

    /**
     * dismiss true forces the extra to false, so the main screen is not told an authorization just
     * happened. When moving to the store is not allowed, the weekly drop screen opens instead and
     * no extra is sent.
     */
    private fun close(dismiss: Boolean = false) {
        if (Router.isMoveToStoreAllowed())
            startActivity(
                    Intent(context, Router.getMainActivityClass())
                            .putExtra("fromInviteFriendsOnboardingAfterAuthorization", !dismiss && App.injector.isAuthorized)
            )
        else startActivity(Intent(context, WeeklyDropActivity::class.java))

        activity.finish()
        Router.animateStartFinishActivityFadeInOut(activity)
    }

    override fun onRegisterClicked() {
        authorizationFeature.onSignUpClicked()
        analytics.inviteFriendsOnboardingRegisterClicked()
    }

    /**
     * A missing linkId extra is sent as 0, together with the device id.
     */
    private fun requestInviteFriendLinkCheck(): Unit =
            inviteFriendsLinkCheck.requestInviteFriendsLinkCheck(intent.getLongExtra("linkId", 0), CommonUtils.getDeviceId(context))

    companion object {
        // Defaults to false until a successful link check sets it; the functions below read and
        // write this same preference.
        private val isInviteFriendsRegisterToGetBonusPointsPreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference("isInviteFriendsRegisterToGetBonusPoints", false)

        fun isInviteFriendsRegisterToGetBonusPoints() = isInviteFriendsRegisterToGetBonusPointsPreference.get()

        fun putInviteFriendsRegisterToGetBonusPointsInTransaction(transaction: TransactionInterface, value: Boolean) {
            transaction.put(isInviteFriendsRegisterToGetBonusPointsPreference, value)
        }
    }
}
