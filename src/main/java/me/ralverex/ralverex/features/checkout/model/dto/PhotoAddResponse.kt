/*
 * Response model holding one required url string on top of BaseResponse.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class PhotoAddResponse(
    val url: String
) : BaseResponse()
