/*
 * Registers this device's Firebase Messaging push token with the backend and keeps the last token
 * the server accepted in a string preference. The no-argument entry point fetches the token from
 * FirebaseMessaging only when no request is running and nothing is stored. The String entry point
 * restarts registration whenever a token differs from both the one being sent and the stored one.
 * Both paths end in requestRegisterDeviceTokenStaff, which records the token being sent, calls the
 * web client and schedules delayed retries on error until the back-off returns -1.
 */
package me.ralverex.ralverex.features.common.model

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.utils.Abortable
import me.ralverex.ralverex.features.common.model.utils.AbortableJob
import me.ralverex.ralverex.features.common.model.utils.ExponentialBackOff
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody
import me.ralverex.ralverex.utils.CommonUtils

class DeviceToken: RequestBase() {
    /**
     * Shared by both entry points and reset before each fresh registration, so a new token gets
     * the full retry sequence.
     */
    private val retry = ExponentialBackOff(3000, 2.5f, 5)
    /**
     * Token being sent right now, or null when idle; the String overload compares against it so a
     * repeated token mid-registration does not restart the work.
     */
    private var currentRegisteringDeviceToken: String? = null
    /**
     * Holds the last token the server accepted; null means not registered, which is the condition
     * the no-argument overload checks.
     */
    private val currentRegisteredDeviceTokenPreference: PreferenceInterface<String?> =
        App.injector.getStringPreference("currentRegisteredDeviceToken", null)

    override fun abort() {
        super.abort()
        abortStaff()
    }

    /**
     * Calls abortRequest and forgets the in-flight token but skips super.abort(), so the String
     * overload can restart registration on the same object.
     */
    private fun abortStaff() {
        abortRequest()
        currentRegisteringDeviceToken = null
    }

    fun requestRegisterDeviceTokenIfRequired() {
        // A token that changes after one is stored is never picked up here; it has to arrive
        // through the String overload.
        if (!isUpdating() && currentRegisteredDeviceTokenPreference.get() == null) {
            val listener = object: InstanceIdTaskListener() {
                override fun onComplete(task: Task<String>) {
                    // After an abort the listener's flag drops a late Firebase result, so it
                    // cannot start a registration.
                    if (!isAborted()) {
                        if (task.isSuccessful) {
                            retry.reset()
                            requestRegisterDeviceTokenStaff(task.result!!)
                        } else {
                            fireUnknownError()
                        }
                    }
                }
            }
            // The listener is given to startRequest as the request's Abortable before the Firebase
            // call is made.
            startRequest { listener }

            FirebaseMessaging.getInstance().token.addOnCompleteListener(listener)
        }
    }

    fun requestRegisterDeviceTokenIfRequired(token: String) {
        // Example: with A stored and B arriving, pending work is aborted, A is cleared and B is
        // sent; receiving A again, or B again while B is in flight, does nothing.
        if (token != currentRegisteringDeviceToken &&
            token != currentRegisteredDeviceTokenPreference.get()) {
            abortStaff()
            // Clearing the stored token first means a B that fails for good leaves nothing stored,
            // so the no-argument overload will try again later.
            currentRegisteredDeviceTokenPreference.set(null)

            retry.reset()
            requestRegisterDeviceTokenStaff(token)
        }
    }

    internal fun requestRegisterDeviceTokenStaff(token: String) {
        // Set on every attempt, retries included, so the in-flight check stays true across the
        // back-off delay.
        currentRegisteringDeviceToken = token

        continueRequest(App.injector.webClient.requestRegisterDeviceToken(token, object: RequestHandlerBaseResponseNullBody(this) {
            override fun onReceiveValidResult() {
                // Stored only on success, so getCurrentRegisteredDeviceToken stays null until the
                // server accepts a token.
                currentRegisteredDeviceTokenPreference.set(token)

                stopRequest()
            }

            override fun onError(error: RequestError) {
                val timeoutMs = retry.nextBackOffMillis()
                // -1 means no retries are left
                if (timeoutMs == -1L) {
                    currentRegisteringDeviceToken = null
                    super.onError(error)
                } else {
                    // The delayed job is wrapped as an AbortableJob and handed to continueRequest,
                    // so the pending retry becomes the request's current work.
                    continueRequest(AbortableJob(CommonUtils.launchDelayed(timeoutMs) {
                        requestRegisterDeviceTokenStaff(token)
                    }))
                }
            }
        }))
    }

    fun getCurrentRegisteredDeviceToken() = currentRegisteredDeviceTokenPreference.get()

    /**
     * Firebase task callback carrying an aborted flag; the task itself is not cancelled, so its
     * subclass checks isAborted before acting.
     */
    private abstract class InstanceIdTaskListener: OnCompleteListener<String>, Abortable {
        private var aborted: Boolean = false

        fun isAborted() = aborted

        override fun abort() {
            aborted = true
        }
    }
}
