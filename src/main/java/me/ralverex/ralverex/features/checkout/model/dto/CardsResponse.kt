/*
 * One page of saved cards. The list comes from the "collection" key, and the page, per_page and
 * is_last_page values are passed up to BaseCollectionWithPageResponse. Null list entries are
 * removed while parsing.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseCollectionWithPageResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls

@JsonClass(generateAdapter = true)
class CardsResponse(
	@CollectionWithoutNulls @Json(name = "collection") val cards: List<Card>,
	page: Int,
	@Json(name = "per_page") perPage: Int,
	@Json(name = "is_last_page") isLastPage: Boolean
): BaseCollectionWithPageResponse(
	page = page,
	perPage = perPage,
	isLastPage = isLastPage
)
