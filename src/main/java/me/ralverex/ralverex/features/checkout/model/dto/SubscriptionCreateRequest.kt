/*
 * Request body for creating a subscription. @Json maps Kotlin names to the server's snake_case
 * keys, for example subscriptionPlanId to plan_id. Every field has a default, so a caller sets
 * only the fields its flow needs.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only useDefaultAddress has a non-null default, which is true. Every other property defaults to
 * null.
 */
@JsonClass(generateAdapter = true)
class SubscriptionCreateRequest(
        @Json(name = "in_app") val inAppPurchase: InAppPurchase? = null,
        @Json(name = "plan_id") val subscriptionPlanId: Long? = null,
        val email: String? = null,
        @Json(name = "card_id") val cardId: Long? = null,
        @Json(name = "card_token") val cardTokenGooglePay: String? = null,
        val store: String? = null,
        @Json(name = "source_type") val source: String? = null,
        @Json(name = "order_source_type") val orderSource: String? = null,
        @Json(name = "notification_id") val pushId: Long? = null,
        @Json(name = "order_id") val orderId: Long? = null,
        @Json(name = "is_create_order") val isCreateOrder: Boolean? = null,
        @Json(name = "product_modification_id") val modificationId: Long? = null,
        @Json(name = "drop_id") val dropId: Long? = null,
        @Json(name = "use_default_address") val useDefaultAddress: Boolean = true,
        @Json(name = "payment_intent_id") val stripePaymentIntentId: String? = null,
        @Json(name = "setup_intent_id") val stripeSetupIntentId: String? = null,
) {

    /**
     * Nested under in_app. Unlike the outer fields, subscriptionId and token are both required,
     * non-null strings.
     */
    @JsonClass(generateAdapter = true)
    class InAppPurchase(
            @Json(name = "subscription_id") val subscriptionId: String,
            val token: String,
    )
}
