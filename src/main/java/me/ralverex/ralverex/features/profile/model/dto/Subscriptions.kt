/*
 * Subscriptions response: the current subscription is optional, the plans are required, and
 * isSubscribed is true only when a subscription was present.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class Subscriptions(
    @Json(name = "subscriptions")
    val subscription: SubscriptionsAll?,
    @Json(name = "subscription_plans")
    val plans: SubscriptionsAll
) : BaseResponse() {
    fun isSubscribed(): Boolean = subscription != null
}
