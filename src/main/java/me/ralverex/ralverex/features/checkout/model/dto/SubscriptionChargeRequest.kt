package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * payment_intent_id is required and must be non-null when read or written.
 */
@JsonClass(generateAdapter = true)
class SubscriptionChargeRequest(
        @Json(name = "payment_intent_id") val paymentIntentId: String,
)
