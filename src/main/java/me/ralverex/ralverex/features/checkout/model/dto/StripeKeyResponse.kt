/*
 * Response model whose single required string comes from the JSON key publishable_key, on top of
 * BaseResponse.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class StripeKeyResponse(
    @Json(name = "publishable_key")
    val publishableKey: String
) : BaseResponse()
