/*
 * Holds the page number, page size and last-page flag of a paged JSON reply, plus the inherited
 * error.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseCollectionWithPageResponse(
  val page: Int,
  @Json(name = "per_page")
  val perPage: Int,
  @Json(name = "is_last_page")
  val isLastPage: Boolean
) : BaseResponse()
