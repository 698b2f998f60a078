/*
 * Holds the server's pricing summary for checking out a single product and derives totals from it.
 * Delivery data arrives as a nested DeliveryOptions object. Its price and discount are read into
 * top-level properties when the response is constructed, so getTotalPriceWithoutDiscounts can use
 * them directly.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import me.ralverex.ralverex.features.common.model.dto.BaseResponseWithWarning
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAll
import me.ralverex.ralverex.features.shop.view.ShopUtils

@JsonClass(generateAdapter = true)
class CheckoutForProductResponse(
        val name: String,
        @Json(name = "image_url")
        val imageUrl: String,
        val price: BigDecimal,
        @Json(name = "subtotal_price")
        val subtotalPrice: BigDecimal,
        @Json(name = "total_price")
        val totalPrice: BigDecimal,
        @Json(name = "delivery_options")
        val delivery: DeliveryOptions,
        val discount: BigDecimal,
        @Json(name = "premium_discount")
        val cartPremiumDiscount: BigDecimal?,
        @Json(name = "max_available_bonuses")
        val maxAvailableBonuses: Int?,
        @Json(name = "bonuses_convertation_rate")
        val bonusesConversionRate: String,
        @Json(name = "coffee_points_count")
        val coffeeStickersCount: Int,
        @Json(name = "handling_fee_amount")
        val handlingFeePrice: BigDecimal?,
        @Json(name = "subscriptions")
        val subscription: SubscriptionsAll?,
        @Json(name = "subscription_plans")
        val plans: SubscriptionsAll): BaseResponseWithWarning() {
    /**
     * Read once at construction; because delivery is a val, these values stay in step with it.
     */
    val deliveryPrice = delivery.price
    val deliveryDiscount = delivery.discount

    @JsonClass(generateAdapter = true)
    class DeliveryOptions(
            val id: Long,
            val price: BigDecimal,
            val discount: BigDecimal)

    /**
     * True unless ShopUtils.isPriceZero reports subtotalPrice as zero.
     */
    fun hasSubtotalPrice(): Boolean {
        return !ShopUtils.isPriceZero(subtotalPrice)
    }

    /**
     * Adds the discount back onto the total, plus the delivery discount when requested: with
     * totalPrice 90, discount 10 and deliveryDiscount 5, the result is 105 for true and 100 for
     * false.
     */
    fun getTotalPriceWithoutDiscounts(withDeliveryDiscount: Boolean): BigDecimal {
        return totalPrice + discount + (if (withDeliveryDiscount) deliveryDiscount else BigDecimal.ZERO)
    }
}
