/*
 * Moshi JSON body for registration. The names go out as first_name and last_name, and
 * acquisitionSource as acquisition_source_v2. The other fields use their own names.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RegistrationRequest(
        @Json(name = "first_name")
        val firstName: String,
        @Json(name = "last_name")
        val lastName: String,
        val email: String,
        val password: String,
        @Json(name = "acquisition_source_v2")
        val acquisitionSource: String?,
        val store: String?,
        val currency: String?
)
