/*
 * Holds a login and a type list that defaults to email and sms.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResetPasswordSendCodeRequest(
        val login: String,
        val type: List<String> = listOf("email", "sms")
)
