/*
 * Holds one premium subscription plan as read from JSON. The id, charged amount and currency are
 * required, while the other prices, percentages and texts may be null. Each Json(name) maps a
 * property to its wire key, so price is read from "amount".
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.math.BigDecimal

@JsonClass(generateAdapter = true)
open class PremiumSubscription(
    val id: Long,

    @Json(name = "amount")
    val price: BigDecimal,

    @Json(name = "amount_full")
    val priceFull: BigDecimal?,

    @Json(name = "amount_per_month")
    val pricePerMonth: BigDecimal?,

    @Json(name = "deduction")
    val deductionPrice: BigDecimal?,

    val discount: BigDecimal?,

    @Json(name = "discount_description")
    val discountDescription: String?,

    val description: String?,

    @Json(name = "payment_description")
    val paymentDescription: String?,

    @Json(name = "payment_period")
    val paymentPeriod: String?,

    @Json(name = "delivery_discount_percent")
    val deliveryDiscountPercent: Int?,

    @Json(name = "special_offer_percent")
    val specialOfferPercent: Int?,

    @Json(name = "currency")
    val currencyCode: String
)
