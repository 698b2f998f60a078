/*
 * Holds a user profile parsed from JSON by a Moshi-generated adapter, keeping the raw server
 * strings and exposing typed views of them through computed properties. The secondary constructor
 * builds a profile from a ProfileTypeDatabaseVersion8 record and maps its country code to store
 * and currency codes. Spin-and-win state lives in one mutable timestamp. Both the availability
 * check and the next-allowed time are computed from it, and updateSpinAndWinLastUsageTime resets
 * it to now.
 */
package me.ralverex.ralverex.features.profile.model.dto

import android.text.format.DateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import me.ralverex.ralverex.utils.TimeUtils
import java.util.Calendar

/**
 * Keys missing from the JSON take the Kotlin defaults for bonusPoints and the two Facebook flags.
 * storeStr and spinAndWinLastUsageTime_ are var so that the store setter and the spin-and-win
 * update can change them in place.
 */
@JsonClass(generateAdapter = true)
open class ProfileType (
        val id: Long,
        val email: String?,
        @Json(name = "first_name") val firstName: String?,
        @Json(name = "last_name") val lastName: String?,
        @Json(name = "gender") val gender_: String?,
        @Json(name = "birthday") val birthday_: String?,
        @Json(name = "facebook_id") val facebookId: String?,
        @Json(name = "image_url") val imageUrl: String?,
        val username: String?,
        @Json(name = "store") var storeStr: String,
        @Json(name = "currency") val currencyCode: String,
        @Json(name = "bonus_points") val bonusPoints: Int = 0,
        @Json(name = "bonus_achievements") val bonusAchievements: BonusAchievements?,
        @Json(name = "sw_last_used") var spinAndWinLastUsageTime_: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "has_fb_friends") val isFacebookFriendsRetrieved: Boolean = false,
        @Json(name = "has_real_fb_friends") val isFacebookInfoStored: Boolean = false
) : BaseResponse() {

    /**
     * Creates {@link ProfileType} from {@link ProfileTypeDatabaseVersion8}, deriving store and currency codes from its country code.
     */
    constructor(profile: ProfileTypeDatabaseVersion8)
            : this(profile.id, profile.email, profile.firstName, profile.lastName, profile.gender, profile.birthday, profile.facebookId,
            profile.imageUrl, profile.username, storeFor(profile.countryCode), currencyFor(profile.countryCode),
            profile.bonusPoints, profile.bonusAchievements?.let { BonusAchievements(it.isFacebookFriendsInvitesCompleted) },
            profile.spinAndWinLastUsageTime?.let { DateYYYYMMDDTHHMMSS_SSSZ(it) }, profile.isFacebookFriendsRetrieved,
            profile.isFacebookInfoStored)

    /**
     * Matching is exact and case-sensitive, so null, "Male" or any other value gives null.
     */
    val gender: Gender? get() = when (gender_) {
        "male" -> Gender.Male
        "female" -> Gender.Female
        else -> null
    }

    val birthday get() = TimeUtils.stringToCalendar(birthday_, TimeUtils.DATE_FORMAT_YYYYMMDD, false)
    val isConnectedWithFacebook get() = !CommonUtils.isStringEmpty(facebookId)
    
    var store: Store
        get() = WebClient.getStore(storeStr)
        set(value) {
            storeStr = WebClient.getStoreCode(value)
        }

    /**
     * A missing bonusAchievements object counts as not completed.
     */
    val isFacebookFriendsInvitesCompleted: Boolean
        get() = bonusAchievements != null && bonusAchievements.isFacebookFriendsInvitesCompleted

    val spinAndWinLastUsageTime: Calendar?
        get() = spinAndWinLastUsageTime_?.calendar

    // Works on a copy so the stored last usage time is not shifted
    val spinAndWinAfter24HoursTime: Calendar?
        get() = (spinAndWinLastUsageTime?.clone() as Calendar?)?.apply {
            // Moves the copy forward by 24 hours, so a last use at 10:00 gives 10:00 on the next
            // day when no daylight-saving change falls in between.
            add(Calendar.HOUR_OF_DAY, 24)
        }

    /**
     * Stamps the current time, so isSpinAndWinAvailable stays false until a full day has passed by
     * its clock.
     */
    fun updateSpinAndWinLastUsageTime() {
        spinAndWinLastUsageTime_ = DateYYYYMMDDTHHMMSS_SSSZ(Calendar.getInstance())
    }

    val isSpinAndWinAvailable: Boolean
        get() {
            val time = spinAndWinLastUsageTime
            if (time != null) {
                val currentTimeMillis = CommonUtils.getCurrentTimeMillis()
                val lastUsageTimeMillis = time.timeInMillis

                val diffTimeMillis = currentTimeMillis - lastUsageTimeMillis

                // This is positive while less than a day has passed. For example, a use 25 hours
                // ago gives 86,400,000 − 90,000,000 = −3,600,000, which makes the result true.
                // Exactly 24 hours gives 0, which still counts as unavailable.
                val diff24HoursTimeMillis = DateUtils.DAY_IN_MILLIS - diffTimeMillis

                return diff24HoursTimeMillis < 0
            }
            // With no recorded use, it is always available.
            return true
        }

    enum class Gender {
        Male, Female
    }

    enum class Store {
        UK, US, WW
    }

    @JsonClass(generateAdapter = true)
    class BonusAchievements(
            @Json(name = "fb_requests") val isFacebookFriendsInvitesCompleted: Boolean = false
    )

    companion object {
        /**
         * Any code other than "US" or "GB" falls back to "WW", so "FR" gives "WW".
         */
        private fun storeFor(countryCode: String) = when(countryCode) {
            "US" -> "US"
            "GB" -> "GB"
            else -> "WW"
        }

        /**
         * Unknown codes fall back to "USD", so "FR" and "US" give the same currency.
         */
        private fun currencyFor(countryCode: String) = when (countryCode) {
            "US" -> "USD"
            "NZ" -> "NZD"
            "AU" -> "AUD"
            "EU" -> "EUR"
            "CA" -> "CAD"
            "GB" -> "GBP"
            else -> "USD"
        }
    }
}
