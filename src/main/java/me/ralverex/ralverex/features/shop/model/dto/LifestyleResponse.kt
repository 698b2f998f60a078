/*
 * Response body holding an optional subscription (with url and id) and an optional
 * subscription_product that has no properties, on top of whatever BaseResponse carries.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class LifestyleResponse(
    val subscription: Subscription?,
    @Json(name = "subscription_product") val subscriptionProduct: SubscriptionProduct?
) : BaseResponse() {
    @JsonClass(generateAdapter = true)
    class Subscription(
        val url: String,
        val id: Long
    )

    @JsonClass(generateAdapter = true)
    class SubscriptionProduct
}
