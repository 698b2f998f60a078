package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.SubscriptionChargeResponse
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBodyAllowed

class SubscriptionCharge : RequestBase() {

    /**
     * Stays null until a response arrives, and is null again when the response has no body.
     */
    var clientSecret: String? = null

    private val handler = object : RequestHandlerBaseResponseNullBodyAllowed<SubscriptionChargeResponse>(SubscriptionChargeResponse::class.java, this) {
        override fun onReceiveValidResult(response: SubscriptionChargeResponse?) {
            // An empty body is allowed here and sets clientSecret back to null.
            clientSecret = response?.clientSecret
            stopRequest()
        }
    }

    /**
     * Requests a subscription charge once the Stripe key is available.
     * Does nothing while a request is already in progress (see [RequestBase.isUpdating]).
     */
    fun requestSubscriptionCharge(subscriptionId: Long) {
        if (isUpdating) return
        // The charge request is sent only once the Stripe key is available.
        App.injector.stripe.requestStripeKeyIfRequired(this) {
            App.injector.webClient.requestSubscriptionCharge(subscriptionId, handler)
        }
    }

    /**
     * Requests a subscription charge for the given payment intent.
     */
    fun requestSubscriptionCharge(subscriptionId: Long, paymentIntentId: String) {
        startRequest {
            App.injector.webClient.requestSubscriptionCharge(subscriptionId, paymentIntentId, handler)
        }
    }
}
