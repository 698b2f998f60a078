/*
 * Token pair with a string expiry, read from JSON or built from the stored database form.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.utils.TimeUtils

@JsonClass(generateAdapter = true)
class TokenType (
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "expired")
    val expires: String,
    @Json(name = "refresh_token")
    val refreshToken: String
) {
    /**
     * Turns the stored Long expiry into a GMT0 calendar and formats it as a string. A null result
     * from formatting throws NullPointerException through !!.
     */
    constructor(token: TokenTypeDatabaseVersion1) : this(
            token.accessToken,
            TimeUtils.calendarToString(TimeUtils.createCalendarTimezoneGMT0(token.expires), TimeUtils.DATE_FORMAT_YYYYMMDDTHHMMSS_SSSZ, false)!!,
            token.refreshToken
    )
}
