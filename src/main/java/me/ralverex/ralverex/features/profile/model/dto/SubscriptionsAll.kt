/*
 * Models a response that may carry any of 24 optional premium subscription entries, each under its
 * own JSON key, and collapses them into one usable subscription. Moshi builds instances through
 * the adapter in SubscriptionsAllJsonAdapter, which fills each constructor slot from its matching
 * key. Callers that only need whichever subscription exists read anyPremium, which picks the first
 * non-null slot in a fixed order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.LazyThreadSafetyMode

/**
 * Every slot has the same type and is nullable, so a key that is absent from the payload leaves
 * its property null rather than failing. Because all parameters share one type, the order of
 * constructor arguments is the only thing tying a value to its slot.
 */
@JsonClass(generateAdapter = true)
class SubscriptionsAll(
    val premium: PremiumSubscription?,
    @Json(name = "premium_full") val premiumFull: PremiumSubscription?,

    @Json(name = "premium_mp") val premiumWithDeduction: PremiumSubscription?,
    @Json(name = "premium_mp_33_99") val premiumWithDeduction33_99Price: PremiumSubscription?,
    @Json(name = "premium_mp_36_99") val premiumWithDeduction36_99Price: PremiumSubscription?,
    @Json(name = "premium_full_mp") val premiumFullWithDeduction: PremiumSubscription?,

    @Json(name = "premium_full_annual") val premiumFullAnnual: PremiumSubscription?,
    @Json(name = "premium_full_semi_annual") val premiumFullSemiAnnual: PremiumSubscription?,
    @Json(name = "premium_full_upsale_annual") val premiumFullUpsaleAnnual: PremiumSubscription?,
    @Json(name = "premium_full_upsale_semi_annual") val premiumFullUpsaleSemiAnnual: PremiumSubscription?,
    @Json(name = "premium_upsale_annual") val premiumUpsaleAnnual: PremiumSubscription?,
    @Json(name = "premium_upsale_semi_annual") val premiumUpsaleSemiAnnual: PremiumSubscription?,

    @Json(name = "premium_month_trial") val premiumMonthTrial: PremiumSubscription?,
    @Json(name = "premium_month_trial_3_days") val premiumMonth3DaysTrial: PremiumSubscription?,
    @Json(name = "premium_month_trial_33_99") val premiumMonthTrial33_99Price: PremiumSubscription?,
    @Json(name = "premium_month_trial_36_99") val premiumMonthTrial36_99Price: PremiumSubscription?,

    @Json(name = "premium_annual") val premiumAnnual: PremiumSubscription?,
    @Json(name = "premium_half_annual") val premiumHalfAnnual: PremiumSubscription?,
    @Json(name = "premium_half_annual_trial") val premiumHalfAnnualTrial: PremiumSubscription?,
    @Json(name = "premium_half_annual_trial_3_days") val premiumHalfAnnual3DaysTrial: PremiumSubscription?,

    @Json(name = "premium_lifetime") val premiumLifetime: PremiumSubscription?,

    @Json(name = "premium_in_app") val premiumInApp: PremiumSubscription?,

    @Json(name = "premium_dd") val premiumDd: PremiumSubscription?,
    @Json(name = "premium_wd") val premiumWd: PremiumSubscription?,
) {
    // Returns the first non-null slot, scanning in the same order as the constructor parameters,
    // or null when all 24 are null. For example, if only premium_mp and premium_lifetime are
    // present, the result is premiumWithDeduction, because it comes earlier in the chain. The
    // value is computed on first read without locking. Since every input is a val, concurrent
    // first reads can only repeat the same evaluation and cannot disagree.
    val anyPremium: PremiumSubscription? by lazy(LazyThreadSafetyMode.NONE) {
        premium ?: premiumFull ?: premiumWithDeduction ?: premiumWithDeduction33_99Price ?: premiumWithDeduction36_99Price ?: premiumFullWithDeduction
        ?: premiumFullAnnual ?: premiumFullSemiAnnual ?: premiumFullUpsaleAnnual ?: premiumFullUpsaleSemiAnnual ?: premiumUpsaleAnnual ?: premiumUpsaleSemiAnnual
        ?: premiumMonthTrial ?: premiumMonth3DaysTrial ?: premiumMonthTrial33_99Price ?: premiumMonthTrial36_99Price
        ?: premiumAnnual ?: premiumHalfAnnual ?: premiumHalfAnnualTrial ?: premiumHalfAnnual3DaysTrial
        ?: premiumLifetime
        ?: premiumInApp
        ?: premiumDd ?: premiumWd
    }
}
