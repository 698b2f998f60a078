/*
 * Request body with four optional fields, each defaulting to null and written under the key given
 * in its Json annotation.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SubscriptionUpdateRequestOld(

    @Json(name = "plan_id")
    val subscriptionPlanId: Long? = null,

    @Json(name = "card_id")
    val cardId: Long? = null,

    @Json(name = "card_token")
    val cardTokenGooglePay: String? = null,

    @Json(name = "payment_intent_id")
    val stripePaymentIntentId: String? = null,
)
