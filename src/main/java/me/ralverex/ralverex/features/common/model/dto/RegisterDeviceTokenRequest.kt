/*
 * Carries a single device token string, serialized by the JSON adapter that Moshi generates.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RegisterDeviceTokenRequest(val token: String)
