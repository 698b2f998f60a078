// A stand-in for Stripe's Google Pay settings, because Stripe's Android client is not served here
// (see Stripe.kt). It names Stripe as the gateway with the key of the last Stripe client made.
package com.stripe.android

import android.content.Context
import org.json.JSONObject

class GooglePayConfig(context: Context) {
    private val publishableKey = checkNotNull(Stripe.lastPublishableKey) { "No Stripe client has been made yet" }

    val tokenizationSpecification: JSONObject
        get() = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", JSONObject()
                .put("gateway", "stripe")
                .put("stripe:publishableKey", publishableKey))
}
