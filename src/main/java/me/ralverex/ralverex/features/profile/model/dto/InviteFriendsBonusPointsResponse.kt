/*
 * Carries how many users were invited and how many bonus points were earned, read from
 * invited_users and bonus_points, plus the inherited error.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class InviteFriendsBonusPointsResponse(
	@Json(name = "invited_users")
	val invitedUsersCount: Int,

	@Json(name = "bonus_points")
	val bonusPoints: Int
) : BaseResponse()
