/*
 * Cancels a subscription by removing it from the local list first, then sending the unsubscribe
 * request with an optional reason. Success and failure both run the handler's clear, which empties
 * the subscription-dependent caches and reloads lifestyle. Success also resets the analytics
 * subscription label and stops the request, while failure passes the error on to the base handler.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class SubscriptionUnsubscribe(private val subscriptions: Subscriptions) : RequestBase() {

    init {
        setObserver(subscriptions.requestsObserver.createObserver(this))
    }

    fun requestUnsubscribe(id: Long, reason: String?) {
        if (!isUpdating()) {

            // Removed before the server answers, and this code does not put it back if the request
            // fails.
            subscriptions.subscriptions.removeSubscription(id)

            startRequest {
                App.injector.webClient.requestSubscriptionUnsubscribe(id, reason, object : RequestHandlerBaseResponseNullBody
                    (this) {
                    override fun onReceiveValidResult() {
                        clear()

                        SubscriptionCreate.setAnalyticsSubscriptionDimension(null)

                        stopRequest()
                    }

                    override fun onError(error: RequestError) {
                        clear()

                        super.onError(error)
                    }

                    fun clear() {
                        SubscriptionCreate.clearAndNotifyAfterPossibleSubscriptionCreation()

                        App.injector.lifestyle.clearAndRequestLifestyle()
                    }
                })
            }
        }
    }
}
