/*
 * Decides whether the Facebook friends-invites screen and feature should be available, based on
 * remote config flags, a stored "invites sent" flag, whether the user is authorized and the loaded
 * profile. The stored flag is read by both checks and reset only by clear(). abort() and clear()
 * extend the RequestBase lifecycle, so a cancelled request also cancels any running login
 * runnable.
 */
package me.ralverex.ralverex.features.profile.model

import android.content.Intent

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.StartActivityInterface
import me.ralverex.ralverex.utils.AbortableRunnable
import me.ralverex.ralverex.utils.Analytics

class Facebook : RequestBase() {
    /**
     * Stored boolean that defaults to false; once true, both invite checks below return false. It
     * is read with !!, so a null value would throw.
     */
    private val isInvitesSentPreference = App.injector.getBooleanPreference("isFacebookFriendsInvitationsSent", false)

    private val profile = App.injector.getProfile()
    private var facebookLoginRunnable: AbortableRunnable? = null

    companion object {
        fun onSplashResume() {
            isBannerShowAllowed = true
        }

        private var isBannerShowAllowed = true
    }

    /**
     * Cancels the base request first and then the login runnable. Nulling the runnable makes a
     * repeated abort skip it.
     */
    override fun abort() {
        super.abort()
        facebookLoginRunnable?.abort()
        facebookLoginRunnable = null
    }

    /**
     * The reset of the invites-sent flag goes into the caller's transaction rather than being
     * written here.
     */
    fun clear(transaction: TransactionInterface) {
        super.clear()
        clearGetFacebookInfoPerformer()
        transaction.put(isInvitesSentPreference, false)
    }

    fun getLoginResult(): LoginResult? {
        return null
    }

    fun requestSendFacebookInvites(facebookApplicationId: String, facebookAccessToken: String) {}

    fun sendStoreFacebookInfoIfAllowed(facebookApplicationId: String, facebookAccessToken: String) {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    fun clearGetFacebookInfoPerformer() {
    }
    abstract class LoginResult
    enum class State {
        Login,
        SendFacebookInvites
    }
    fun isFacebookFriendsInvitesScreenVisibleAfterAuthorization(): Boolean {
        // True only if all six conditions hold: invites allowed, not paused, not yet sent, user
        // authorized, profile connected with Facebook, and invites not completed. Because &&
        // short-circuits, profile.data is only read after isAuthorized() is true, and it throws if
        // it is null then.
        return App.injector.getConfig().isFacebookFriendsInvitesAllowed && !App.injector.getConfig().isFacebookFriendsInvitesPaused && !(isInvitesSentPreference.get()!!) && App.injector.isAuthorized() && profile.data!!.isConnectedWithFacebook && !profile.data!!.isFacebookFriendsInvitesCompleted
    }

    fun isFacebookFriendsInvitesEnabled(): Boolean {
        // Looser than the check above. A signed-out user gets true when config allows invites,
        // they are not paused and the flag is unset. profile.data is dereferenced only when the
        // user is authorized.
        return App.injector.getConfig().isFacebookFriendsInvitesAllowed && !App.injector.getConfig().isFacebookFriendsInvitesPaused && !(isInvitesSentPreference.get()!!) && !(App.injector.isAuthorized() && profile.data!!.isFacebookFriendsInvitesCompleted)
    }

    /**
     * Returns true only when the user is authorized and
     * isFacebookFriendsInvitesScreenVisibleAfterAuthorization() also returns true.
     */
    fun showFacebookFriendsInvitesAfterAuthorizationIfRequired(activity: StartActivityInterface, source: Analytics.Source): Boolean {
        return when {
            App.injector.isAuthorized() && isFacebookFriendsInvitesScreenVisibleAfterAuthorization() -> {
                true
            }
            else -> false
        }
    }
}
