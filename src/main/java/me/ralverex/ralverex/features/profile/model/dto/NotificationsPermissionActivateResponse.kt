/*
 * Reports whether activating notification permission succeeded, with an error inherited from
 * BaseResponse.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class NotificationsPermissionActivateResponse(
	val success: Boolean
) : BaseResponse()
