/*
 * Response holding the created link; its error field comes from BaseResponse.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeeplinkCreateResponse(
    val link: String
) : BaseResponse()
