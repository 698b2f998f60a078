/*
 * Holds the app configuration that Moshi parses through generated adapters, mapping snake_case
 * JSON keys onto feature flags, bonus-point amounts and invite settings. Each nested class groups
 * the keys of one JSON object. Non-null nested values fall back to their create() factories when
 * the object is absent, so callers always get usable settings. country, suggestedStore and geo
 * stay null when missing.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.math.BigDecimal

import me.ralverex.ralverex.utils.CommonUtils

@JsonClass(generateAdapter = true)
class ConfigResponse(
    @Json(name = "ab")
    val abTest: ABTest = ABTest.create(),
    @Json(name = "bonus_points")
    val bonusPoints: BonusPoints = BonusPoints.create(),
    val country: Country? = null,
    @Json(name = "suggested_store")
    val suggestedStore: SuggestedStore? = null,
    val geo: Geo? = null,
    @Json(name = "invite_friends")
    val inviteFriends: InviteFriends = InviteFriends.create(),
    @Json(name = "sms")
    val smsInvite: SmsInvite = SmsInvite.create(),
    @Json(name = "wd_pushes")
    val weeklyDropPushes: WeeklyDropPushes = WeeklyDropPushes.create(),
    @Json(name = "show_dd_on_start")
    val isShowDropsOnStart: Boolean = true,
    @Json(name = "is_address_autocomplete_enabled")
    val isAddressAutoCompleteEnabled: Boolean = false,
    @Json(name = "is_store_free_shipping_enabled")
    val isStoreFreeShippingEnabled: Boolean = false,
    @Json(name = "store_free_shipping_premium_discount_usd")
    val storeFreeShippingPremiumDiscountUsd: BigDecimal = BigDecimal(3),
    @Json(name = "is_lifestyle_enabled")
    val isLifestyleEnabled: Boolean = false,
    @Json(name = "show_lifestyle_on_start")
    val isShowLifestyleOnStart: Boolean = false
) : BaseResponse() {
    companion object {
        /**
         * Builds a config entirely from defaults, e.g. a bonus percent limit of 30 and 10_000
         * points for referral registration.
         */
        @JvmStatic
        fun create() = ConfigResponse()
    }

    /**
     * percent_limit has no default, so a bonus_points object that omits it fails to parse. A
     * missing bonus_points object falls back to create() instead.
     */
    @JsonClass(generateAdapter = true)
    class BonusPoints(
        @Json(name = "percent_limit")
        val bonusPointsPercentLimit: Int,
        val reasons: Reasons = Reasons.create()
    ) {
        /**
         * These values are copied from reasons once, at construction, and give callers flat access
         * to the Reasons amounts.
         */
        val bonusPointsForRegistration = reasons.referralRegistration
        val bonusPointsForNotificationsPermission = reasons.notificationsPermission
        val bonusPointsForNotificationsPermissionInUsd = reasons.notificationsPermissionInUsd

        @JsonClass(generateAdapter = true)
        class Reasons(
            @Json(name = "referral_registration")
            val referralRegistration: Int = 10_000,
            @Json(name = "notifications_permission")
            val notificationsPermission: Int = 5_000,
            @Json(name = "notifications_permission_usd")
            val notificationsPermissionInUsd: BigDecimal = BigDecimal(5)
        ) {
            companion object {
                fun create() = Reasons()
            }
        }

        companion object {
            /**
             * The limit of 30 applies only when the whole bonus_points object is absent from the
             * JSON.
             */
            fun create() = BonusPoints(30, Reasons.create())
        }
    }

    @JsonClass(generateAdapter = true)
    class Country(
        @Json(name = "prefix")
        val countryPhoneCode: Int? = null,
        val code: String? = null
    )

    @JsonClass(generateAdapter = true)
    class SuggestedStore(
        val store: String? = null,
        @Json(name = "currency")
        val currencyCode: String? = null
    )

    /**
     * When scroll_category_id is absent, scrollCategoryId is 0.
     */
    @JsonClass(generateAdapter = true)
    class InviteFriends(
        @Json(name = "is_android_enabled")
        val isEnabled: Boolean = true,
        @Json(name = "referral_registration_usd")
        val bonusPointsForRegistrationInUsd: BigDecimal = BigDecimal(10),
        @Json(name = "scroll_category_id")
        val scrollCategoryId: Long = 0
    ) {
        companion object {
            fun create() = InviteFriends()
        }
    }

    /**
     * preselected_size has no default, so an sms object without it cannot be parsed.
     */
    @JsonClass(generateAdapter = true)
    class SmsInvite(
        @Json(name = "is_android_enabled_v2")
        val isEnabled: Boolean = false,
        @Json(name = "preselected_size")
        val preselectedSize: Int,
        @Json(name = "invite_message")
        val _inviteMessage: String?
    ) {
        /**
         * Computed once from the raw nullable _inviteMessage through CommonUtils.safeString.
         */
        val inviteMessage = CommonUtils.safeString(_inviteMessage)

        companion object {
            // Used when the sms object is missing: disabled, with size 10 and an empty message.
            fun create() = SmsInvite(false, 10, "")
        }
    }

    @JsonClass(generateAdapter = true)
    class WeeklyDropPushes(
        @Json(name = "is_custom_notification_enabled")
        val isWeeklyDropCustomNotificationEnabled: Boolean = false
    ) {
        companion object {
            /**
             * Passes true, but the constructor default is false. A missing wd_pushes object
             * enables the custom notification, while an object that lacks the key disables it.
             */
            fun create() = WeeklyDropPushes(true)
        }
    }
}
