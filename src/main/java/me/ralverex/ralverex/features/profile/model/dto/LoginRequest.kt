/*
 * Holds a login and password, with optional store and currency, as a request body.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LoginRequest(
		val login: String,
		val password: String,
		val store: String?,
		val currency: String?
)
