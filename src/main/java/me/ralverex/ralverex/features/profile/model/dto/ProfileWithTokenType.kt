/*
 * Declares a profile that carries a TokenType alongside all ProfileType fields. Every argument
 * except token is forwarded to the ProfileType constructor, and token is its only own property.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.profile.model.dto.ProfileType.BonusAchievements
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

@JsonClass(generateAdapter = true)
class ProfileWithTokenType(
    val token: TokenType,
    id: Long,
    email: String?,
    @Json(name = "first_name")
    firstName: String?,
    @Json(name = "last_name")
    lastName: String?,
    @Json(name = "gender")
    gender_: String?,
    @Json(name = "birthday")
    birthday_: String?,
    @Json(name = "facebook_id")
    facebookId: String?,
    @Json(name = "image_url")
    imageUrl: String?,
    username: String?,
    @Json(name = "store")
    storeStr: String,
    @Json(name = "currency")
    currencyCode: String,
    @Json(name = "bonus_points")
    bonusPoints: Int = 0,
    @Json(name = "bonus_achievements")
    bonusAchievements: BonusAchievements?,
    @Json(name = "sw_last_used")
    spinAndWinLastUsageTime_: DateYYYYMMDDTHHMMSS_SSSZ?,
    @Json(name = "has_fb_friends")
    isFacebookFriendsRetrieved: Boolean = false,
    @Json(name = "has_real_fb_friends")
    isFacebookInfoStored: Boolean = false
) : ProfileType(
    id = id,
    email = email,
    firstName = firstName,
    lastName = lastName,
    gender_ = gender_,
    birthday_ = birthday_,
    facebookId = facebookId,
    imageUrl = imageUrl,
    username = username,
    storeStr = storeStr,
    currencyCode = currencyCode,
    bonusPoints = bonusPoints,
    bonusAchievements = bonusAchievements,
    spinAndWinLastUsageTime_ = spinAndWinLastUsageTime_,
    isFacebookFriendsRetrieved = isFacebookFriendsRetrieved,
    isFacebookInfoStored = isFacebookInfoStored
)
