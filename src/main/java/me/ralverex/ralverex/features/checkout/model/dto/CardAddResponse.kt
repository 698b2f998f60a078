/*
 * Result of adding a card: an optional card and an optional client secret, plus the error
 * inherited from BaseResponse.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class CardAddResponse(
	val card: Card?,
	@Json(name = "client_secret") val clientSecret: String?
): BaseResponse()
