/*
 * Holds one stored user profile whose properties map to snake_case JSON keys through Moshi
 * annotations, with generated adapters doing the reading and writing. The secondary constructor
 * builds this record from a ProfileTypeDatabaseVersion2 record by copying each field across,
 * taking the country code from its settings and rebuilding the nested achievements object.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ProfileTypeDatabaseVersion8(
    val id: Long,
    val email: String?,
    @Json(name = "first_name") val firstName: String?,
    @Json(name = "last_name") val lastName: String?,
    val gender: String?,
    val birthday: String?,
    @Json(name = "facebook_id") val facebookId: String?,
    @Json(name = "image_url") val imageUrl: String?,
    val username: String?,
    @Json(name = "country") val countryCode: String,
    @Json(name = "bonus_points") val bonusPoints: Int = 0,
    @Json(name = "bonus_achievements") val bonusAchievements: BonusAchievements?,
    @Json(name = "sw_last_used") val spinAndWinLastUsageTime: String?,
    @Json(name = "has_fb_friends") val isFacebookFriendsRetrieved: Boolean = false,
    @Json(name = "has_real_fb_friends") val isFacebookInfoStored: Boolean = false
) {
    /**
     * Needs profile.settings to be non-null, because the !! throws NullPointerException otherwise;
     * a null bonusAchievements stays null rather than becoming a default object.
     */
    constructor(profile: ProfileTypeDatabaseVersion2) : this(
        id = profile.id,
        email = profile.email,
        firstName = profile.firstName,
        lastName = profile.lastName,
        gender = profile.gender,
        birthday = profile.birthday,
        facebookId = profile.facebookId,
        imageUrl = profile.imageUrl,
        username = profile.username,
        countryCode = profile.settings!!.countryCode,
        bonusPoints = profile.bonusPoints,
        bonusAchievements = profile.bonusAchievements?.let { BonusAchievements(it.isFacebookFriendsInvitesCompleted) },
        spinAndWinLastUsageTime = profile.spinAndWinLastUsageTime,
        isFacebookFriendsRetrieved = profile.isFacebookFriendsRetrieved,
        isFacebookInfoStored = profile.isFacebookInfoStored
    )

    /**
     * Holds only the invite flag, which defaults to false when the key is absent.
     */
    @JsonClass(generateAdapter = true)
    data class BonusAchievements(
        @Json(name = "fb_requests") val isFacebookFriendsInvitesCompleted: Boolean = false
    )
}
