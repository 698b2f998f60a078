/*
 * Holds the checkout request data: store, currency, optional bonus points and voucher, source and
 * subscription choice, with snake_case JSON names from @Json.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CartContentForCheckoutRequest(
    val store: String,
    val currency: String,
    @Json(name = "bonus_points")
    val bonusPoints: Int?,
    val voucher: String?,
    @Json(name = "source_type")
    val source: String,
    @Json(name = "is_subscription_selected")
    val isSubscriptionSelected: Boolean,
)
