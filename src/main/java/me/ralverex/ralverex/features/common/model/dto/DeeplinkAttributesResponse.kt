/*
 * A response carrying a string-to-string attributes map, plus the fields inherited from
 * BaseResponse.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeeplinkAttributesResponse(
  val attributes: Map<String, String>,
) : BaseResponse()
