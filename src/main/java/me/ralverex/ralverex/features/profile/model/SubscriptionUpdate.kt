/*
 * Sends an email change for one subscription by id and reports to the shared observer of
 * Subscriptions. Unlike the trial request, it has no isUpdating check and does not touch the
 * subscription list on success.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class SubscriptionUpdate(subscriptions: Subscriptions) : RequestBase() {
    init {
        setObserver(subscriptions.requestsObserver.createObserver(this))
    }

    fun requestSubscriptionUpdate(id: Long, email: String) {
        startRequest {
            App.injector.webClient.requestSubscriptionUpdate(
                id,
                email,
                object : RequestHandlerBaseResponseNullBody(this) {
                    override fun onReceiveValidResult() {
                        stopRequest()
                    }
                }
            )
        }
    }
}
