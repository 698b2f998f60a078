/*
 * Request naming a task, which defaults to send_verification_code, and a verification type string.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SendVerificationRequest(
    val task: String = "send_verification_code",
    val type: String
) {
    enum class Type {
        Email, Sms, Tts
    }

    /**
     * Maps each Type to its lowercase string and keeps the default task.
     */
    constructor(type: Type) : this(
            type = when (type) {
                Type.Sms -> "sms"
                Type.Email -> "email"
                Type.Tts -> "tts"
            }
    )
}
