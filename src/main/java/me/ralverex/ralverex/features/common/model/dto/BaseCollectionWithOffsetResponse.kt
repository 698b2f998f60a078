/*
 * Paging fields for a list response built on BaseResponse; isLastPage is true exactly when next is
 * false.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseCollectionWithOffsetResponse(
	val offset: Int,
	val limit: Int,
	val next: Boolean
) : BaseResponse() {
	val isLastPage: Boolean get() = !next
}
