/*
 * Sends the unsubscribe-trial request for one subscription and keeps the shared subscription list
 * in step with it. The trial is cleared locally first; a success then restarts any list load that
 * was running, and a failure reloads the list.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class SubscriptionUnsubscribeTrial(private val subscriptions: Subscriptions) : RequestBase() {
    init {
        setObserver(subscriptions.requestsObserver.createObserver(this))
    }

    fun requestTrial(id: Long) {
        if (!isUpdating()) {
            // Read before clearUnsubscriptionTrial, which aborts the list load when it finds the
            // id, so this flag records whether a load was running beforehand.
            val subscriptionsUpdating = subscriptions.subscriptions.isUpdating()
            subscriptions.subscriptions.clearUnsubscriptionTrial(id)
            startRequest {
                App.injector.webClient.requestSubscriptionUnsubscribeTrial(
                    id,
                    object : RequestHandlerBaseResponseNullBody(this) {
                        override fun onReceiveValidResult() {
                            // A list request already in flight may hold stale data, so restart it
                            if (subscriptionsUpdating) {
                                subscriptions.subscriptions.abort()
                                subscriptions.subscriptions.requestSubscriptions()
                            }
                            stopRequest()
                        }

                        override fun onError(error: RequestError) {
                            // After a failure the locally cleared trial may not match the server,
                            // so the list is reset and fetched again before the error is passed
                            // on.
                            subscriptions.subscriptions.clearAndRequestSubscriptions()
                            super.onError(error)
                        }
                    }
                )
            }
        }
    }
}
