/*
 * Holds one bonus-points history entry read from JSON. It keeps the raw type and reason strings as
 * they arrive and maps them to enums each time they are read, so a value the enums do not list
 * becomes Unknown instead of making parsing fail.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

@JsonClass(generateAdapter = true)
class BonusPointsInfo(
    @Json(name = "type")
    val typeStr: String,

    @Json(name = "reason")
    val reasonStr: String,

    @Json(name = "points")
    val bonusPoints: Int,

    val description: String,

    val date: DateYYYYMMDDTHHMMSS_SSSZ,

    val order: Order?
) {

    enum class Type {
        Income,
        Outcome,
        Unknown
    }

    /**
     * Recomputed on every access. Matching is exact and case-sensitive, so "Income" with a capital
     * letter gives Unknown.
     */
    val type: Type
        get() = when {
            typeStr == "income" -> Type.Income
            typeStr == "outcome" -> Type.Outcome
            else -> Type.Unknown
        }

    enum class Reason {
        ReferralUser,
        ReferralOrder,
        ReferralSubscription,
        TransferBalance,
        Order,
        Unknown
    }

    /**
     * Uses the same mapping for reason: "referral_user" gives ReferralUser, and any string not
     * listed here gives Unknown.
     */
    val reason: Reason
        get() = when (reasonStr) {
            "referral_order" -> Reason.ReferralOrder
            "referral_subscription" -> Reason.ReferralSubscription
            "transfer_balance" -> Reason.TransferBalance
            "referral_user" -> Reason.ReferralUser
            "order" -> Reason.Order
            else -> Reason.Unknown
        }
}
