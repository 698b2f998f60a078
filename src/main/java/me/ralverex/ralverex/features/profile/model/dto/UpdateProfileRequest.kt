/*
 * Profile update request body. Every field is optional and defaults to null, and firstName and
 * lastName use the keys "first_name" and "last_name".
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UpdateProfileRequest(
        val username: String? = null,
        @Json(name = "first_name")
        val firstName: String? = null,
        @Json(name = "last_name")
        val lastName: String? = null,
        val gender: String? = null,
        val birthday: String? = null,
        val email: String? = null
)
