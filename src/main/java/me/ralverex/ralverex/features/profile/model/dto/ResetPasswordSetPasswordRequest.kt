/*
 * Holds a reset code and a new password, both required.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResetPasswordSetPasswordRequest(
        val code: String,
        val password: String
)
