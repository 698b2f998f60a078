/*
 * Models a JSON object with three required strings, access_token, refresh_token and expired, plus
 * the error property inherited from BaseResponse; Moshi generates its adapter.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class RefreshTokenResponse(

        @Json(name = "access_token")
        val accessToken: String,

        @Json(name = "refresh_token")
        val refreshToken: String,

        @Json(name = "expired")
        val expires: String ) : BaseResponse()
