/*
 * Carries the data sent to check out a single product modification. The Json annotations rename
 * properties to the server's snake_case keys, and generateAdapter has Moshi's code generator emit
 * the matching adapter.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CheckoutForProductRequest(
        val store: String,
        val currency: String,
        @Json(name = "product_modification_id")
        val modificationId: Long,
        @Json(name = "delivery")
        val deliveryOptionsByMerchants: Map<Long, Long>,
        @Json(name = "bonus_points")
        val bonusPoints: Int?,
        val voucher: String?,
        @Json(name = "source_type")
        val source: String,
        @Json(name = "is_subscription_selected")
        val isSubscriptionSelected: Boolean)
