/*
 * Holds one page of orders decoded from JSON, with the list read from the "collection" key. The
 * page, per_page and is_last_page values are passed straight to the base class constructor.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseCollectionWithPageResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls

@JsonClass(generateAdapter = true)
class OrdersResponse(
        @Json(name = "collection")
        @CollectionWithoutNulls
        val orders: List<Order>,
        page: Int,
        @Json(name = "per_page") perPage: Int,
        @Json(name = "is_last_page") isLastPage: Boolean
) : BaseCollectionWithPageResponse(page, perPage, isLastPage)
