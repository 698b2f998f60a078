/*
 * Stored token form with a Long expiry, read from the JSON keys "value", "expires" and
 * "refresh_token".
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TokenTypeDatabaseVersion1(
    @Json(name = "value")
    val accessToken: String,
    val expires: Long,
    @Json(name = "refresh_token")
    var refreshToken: String
)
