/*
 * Describes a stored profile record in an older layout, read and written as JSON through a
 * Moshi-generated adapter. The nested Settings and BonusAchievements types mirror nested JSON
 * objects. setCountry updates the country code whether or not a Settings object exists yet.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ProfileTypeDatabaseVersion2(
        val id: Long,
        val email: String?,
        @Json(name = "phone_number") val phoneNumber: String?,
        @Json(name = "first_name") val firstName: String?,
        @Json(name = "last_name") val lastName: String?,
        val gender: String?,
        val birthday: String?,
        @Json(name = "facebook_id") val facebookId: String?,
        @Json(name = "verified_phone") val isPhoneVerified: Boolean = false,
        @Json(name = "verified_email") val isEmailVerified: Boolean = false,
        @Json(name = "image_url") val imageUrl: String?,
        val username: String?,
        var settings: Settings?,
        @Json(name = "bonus_points") val bonusPoints: Int = 0,
        @Json(name = "bonus_achievements") val bonusAchievements: BonusAchievements?,
        @Json(name = "is_created") val isCreated: Boolean = false,
        @Json(name = "daily_shake_used") val spinAndWinLastUsageTime: String?,
        @Json(name = "has_fb_friends") val isFacebookFriendsRetrieved: Boolean = false,
        @Json(name = "has_real_fb_friends") val isFacebookInfoStored: Boolean = false
) {
    /**
     * The code is kept mutable so setCountry can change it in place.
     */
    @JsonClass(generateAdapter = true)
    class Settings(@Json(name = "country") var countryCode: String)

    @JsonClass(generateAdapter = true)
    class BonusAchievements(
            @Json(name = "fb_requests") val isFacebookFriendsInvitesCompleted: Boolean = false
    )

    fun setCountry(countryCode: String) {
        val currentSettings = settings
        /**
         * A record without settings gets a new Settings holding just this code. Otherwise the
         * existing object is updated, so the same instance stays attached.
         */
        if (currentSettings == null) {
            settings = Settings(countryCode)
        } else {
            currentSettings.countryCode = countryCode
        }
    }
}
