/*
 * Request body that sends one payment intent id under the payment_intent_id key.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class SubscriptionChargeResponse(
        @Json(name = "client_secret") val clientSecret: String?,
) : BaseResponse()
