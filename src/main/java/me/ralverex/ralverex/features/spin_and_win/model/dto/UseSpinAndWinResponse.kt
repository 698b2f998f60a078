/*
 * Carries the two optional timer expiry values read from the keys "10m_timer_expired" and
 * "4h_timer_expired", plus the error field inherited from BaseResponse.
 */
package me.ralverex.ralverex.features.spin_and_win.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

@JsonClass(generateAdapter = true)
class UseSpinAndWinResponse(
    @Json(name = "10m_timer_expired") val tenMinutesTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ?,
    @Json(name = "4h_timer_expired") val fourHoursTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ?
) : BaseResponse() {
}
