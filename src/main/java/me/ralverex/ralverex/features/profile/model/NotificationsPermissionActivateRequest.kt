/*
 * Sends this device's id to the server to activate notification permissions and retries failed
 * calls with exponential backoff. Two preferences track progress: a flag set when activation
 * starts and a nullable result that stays null until the server answers.
 * requestNotificationsPermissionActivate starts a new activation with the shorter backoff.
 * requestNotificationsPermissionActivateIfRequired resumes an activation that was started but has
 * no stored result, using the longer backoff. On success the profile banner and new-feature flags
 * are cleared, and the profile is reloaded if the user is authorized.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.utils.AbortableJob
import me.ralverex.ralverex.features.common.model.utils.ExponentialBackOff
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.profile.model.dto.NotificationsPermissionActivateResponse
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenter
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.utils.CommonUtils

class NotificationsPermissionActivateRequest : RequestBase() {
    /**
     * Stays true after the first explicit activation, which lets the IfRequired path tell a
     * pending activation apart from one never asked for.
     */
    private val isActivationStartedPreference = App.injector.getBooleanPreference("isNotificationPermissionsActivationStarted", false)
    /**
     * The null default means no answer has been stored yet; once the server replies it holds true
     * or false.
     */
    private val isActivatedSuccessfullyPreference = App.injector.getBooleanPreference("isNotificationPermissionsActivatedSuccessfully", null)
    val isActivatedSuccessfully get() = isActivatedSuccessfullyPreference.get()
    private val retryShort = ExponentialBackOff(3000, 1.5f, 2)
    private val retry = ExponentialBackOff(3000, 2.5f, 5)

    fun requestNotificationsPermissionActivateIfRequired() {
        // An activation resumes only when none is in flight, one was started, and no outcome was
        // recorded.
        if (!isUpdating && isActivationStartedPreference.get() && isActivatedSuccessfullyPreference.get() == null) {
            retry.reset()
            requestNotificationsPermissionActivateStaff(retry)
        }
    }

    fun requestNotificationsPermissionActivate() {
        if(!isUpdating) {
            // The flag is set before sending, so if no result ever gets stored, a later IfRequired
            // call picks the activation up again.
            isActivationStartedPreference.set(true)
            retryShort.reset()
            requestNotificationsPermissionActivateStaff(retryShort)
        }
    }

    /**
     * The same backoff instance is passed to every retry, so its attempt count carries across the
     * recursive calls until it is reset by one of the public entry points.
     */
    private fun requestNotificationsPermissionActivateStaff(retry: ExponentialBackOff) {
        continueRequest(App.injector.webClient.requestNotificationsPermissionActivate(CommonUtils.getDeviceId(App.injector.applicationContext), object : RequestHandlerBaseResponse<NotificationsPermissionActivateResponse>(NotificationsPermissionActivateResponse::class.java, this) {
            override fun onReceiveValidResult(body: NotificationsPermissionActivateResponse) {
                Transaction.transaction {
                    if(body.success) {
                        ProfilePresenter.putNotificationsPermissionProfileBannerClosedInTransaction(this, false)
                        ProfilePresenter.putProfileNewFeatureOpenedInTransaction(this, false)
                        if (App.injector.isAuthorized()) {
                            App.injector.profile.requestProfile()
                        }
                    }
                    // False is stored too, so after the server refuses, the IfRequired check no
                    // longer matches and no further retries run.
                    put(isActivatedSuccessfullyPreference, body.success)
                }
                stopRequest()
            }

            override fun onError(error: RequestError) {
                val nextBackOffMillis = retry.nextBackOffMillis()
                // -1 means the retry attempts are exhausted
                if (nextBackOffMillis == -1L) {
                    super.onError(error)
                } else {
                    // The delayed relaunch is wrapped in an AbortableJob and handed to
                    // continueRequest, just as the web call is above.
                    continueRequest(AbortableJob(CommonUtils.launchDelayed(nextBackOffMillis) {
                        requestNotificationsPermissionActivateStaff(retry)
                    }))
                }
            }
        }))
    }
}
