/*
 * Request body for creating an order, written with the snake_case keys given in the @Json
 * annotations. Every constructor parameter has a default, so callers pass only what applies. All
 * fields are nullable except isForMyself, which defaults to false and is sent as is_gift_yourself.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * These defaults also matter when reading: OrderCreateRequestJsonAdapter leaves any key missing
 * from the input JSON at the value shown here.
 */
@JsonClass(generateAdapter = true)
internal class OrderCreateRequest(
    val email: String? = null,
    @Json(name = "card_id")
    val cardId: Long? = null,
    @Json(name = "card_token")
    val cardTokenGooglePay: String? = null,
    @Json(name = "delivery")
    val deliveryOptionsByMerchants: Map<Long, Long>? = null,
    @Json(name = "product_modification_id")
    val modificationId: Long? = null,
    @Json(name = "drop_id")
    val dropId: Long? = null,
    @Json(name = "bonus_points")
    val bonusPoints: Int? = null,
    val voucher: String? = null,
    @Json(name = "is_gift_yourself")
    val isForMyself: Boolean = false,
    @Json(name = "source_type")
    val source: String? = null,
    @Json(name = "category_id")
    val categoryId: Long? = null,
    @Json(name = "notification_id")
    val pushId: Long? = null,
    @Json(name = "is_subscription_selected")
    val isSubscriptionSelected: Boolean? = null,
    @Json(name = "payment_intent_id")
    val paymentIntentId: String? = null,
)
