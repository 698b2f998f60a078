/*
 * Models a Facebook register-or-login request: userId is sent as id, realUserId as id0, and token
 * under its own name, while three optional fields default to null.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RegisterOrLoginViaFacebookRequest(
    @Json(name = "id")
    val userId: String,
    @Json(name = "id0")
    val realUserId: String?,
    val token: String,
    @Json(name = "acquisition_source_v2")
    val acquisitionSource: String? = null,
    val store: String? = null,
    val currency: String? = null
)
