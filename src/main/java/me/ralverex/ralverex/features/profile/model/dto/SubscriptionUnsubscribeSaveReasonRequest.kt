/*
 * Request body for saving an unsubscribe reason: subscription id, reason id sent under "id", and
 * optional free-text description.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SubscriptionUnsubscribeSaveReasonRequest(
    @Json(name = "subscription_id")
    val subscriptionId: Long,
    @Json(name = "id")
    val reasonId: Long,
    val description: String?
)
