/*
 * Response carrying an optional client secret under client_secret, plus the mutable error
 * inherited from BaseResponse.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class SubscriptionUpdateResponse(
    @Json(name = "client_secret")
    val stripeClientSecret: String?,
) : BaseResponse()
