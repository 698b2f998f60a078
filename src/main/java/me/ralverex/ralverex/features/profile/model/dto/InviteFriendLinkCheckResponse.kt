/*
 * Response with one required success flag, extending BaseResponse, whose error field its adapter
 * fills.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class InviteFriendLinkCheckResponse(
    val success: Boolean
) : BaseResponse()
