/*
 * Response body whose list comes from the JSON "collection" key; SubscriptionsResponseJsonAdapter
 * reads and writes it.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls

@JsonClass(generateAdapter = true)
class SubscriptionsResponse(
    @CollectionWithoutNulls
    @Json(name = "collection") val subscriptions: @JvmSuppressWildcards List<Subscription>
) : BaseResponse()
