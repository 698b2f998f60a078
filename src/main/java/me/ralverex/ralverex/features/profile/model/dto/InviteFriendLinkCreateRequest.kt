/*
 * Moshi JSON body that sends one device id under the key device_id.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class InviteFriendLinkCreateRequest(
        @Json(name = "device_id")
        val deviceId: String
)
