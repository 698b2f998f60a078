/*
 * Sends the chosen unsubscribe reason option and optional free text for an order, stopping the
 * request on success and leaving failures to the base handler.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class SubscriptionUnsubscribeReasonSave : RequestBase() {

    fun requestSubscriptionUnsubscribeSaveReason(orderId: Long, reasonOptionId: Long, reason: String?) {
        startRequest {
            App.injector.webClient.requestSubscriptionUnsubscribeSaveReason(orderId, reasonOptionId, reason, object : RequestHandlerBaseResponseNullBody
                (this) {
                override fun onReceiveValidResult() {
                    stopRequest()
                }
            })
        }
    }
}
