/*
 * Holds the numeric id of a newly created invite-friend link, plus the error field inherited from
 * BaseResponse.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class InviteFriendLinkCreateResponse(
		val id: Long,
) : BaseResponse()
