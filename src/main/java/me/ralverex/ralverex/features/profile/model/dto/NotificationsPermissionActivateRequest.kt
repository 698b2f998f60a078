/*
 * Request body that identifies the device by device_id; reason defaults to
 * "notifications_permission" when it is not given.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class NotificationsPermissionActivateRequest(
	@Json(name = "device_id")
	val deviceId: String,

	val reason: String = "notifications_permission"
)
