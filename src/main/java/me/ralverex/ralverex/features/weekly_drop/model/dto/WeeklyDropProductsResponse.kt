/*
 * Maps the JSON body of a weekly drop products response into Kotlin objects through
 * Moshi-generated adapters, with @Json annotations renaming the server's snake_case keys to Kotlin
 * property names. The top-level class holds subscription data, the product lists and several
 * optional promotional blocks, each block being a nested class for one JSON object. Products adds
 * index-safe lookups into its weekly list. A bundle offer's product converts into a ProductInStore
 * that carries only its ids and a tag.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.math.BigDecimal

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionIsNotEmptyAndWithoutNulls
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAll
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

/**
 * When one of these keys is absent from the JSON, the generated adapter uses the Kotlin default
 * given here. So isNewUser and isFakeDropsActive read false, and coffeeCard,
 * inviteFriendAndPremiumBottomBar, flashSale and bundleOffer read null. Parameters without a
 * default have to be supplied by the JSON.
 */
@JsonClass(generateAdapter = true)
class WeeklyDropProductsResponse(
    @Json(name = "subscriptions")
    val subscription: SubscriptionsAll?,
    @Json(name = "subscription_plans")
    val plans: SubscriptionsAll,
    val products: Products,
    @Json(name = "unpaid_subscription")
    val unpaidSubscription: UnpaidSubscription?,
    @Json(name = "is_new_user")
    val isNewUser: Boolean = false,
    @Json(name = "coffee_card")
    val coffeeCard: CoffeeCard? = null,
    @Json(name = "premium_navbar")
    val inviteFriendAndPremiumBottomBar: InviteFriendAndPremiumBottomBar? = null,
    @Json(name = "flash_sale")
    val flashSale: FlashSale? = null,
    @Json(name = "bundle_offer")
    val bundleOffer: BundleOffer? = null,
    @Json(name = "is_fake_drops")
    val isFakeDropsActive: Boolean = false,
    @Json(name = "spin_and_win")
    val spinAndWin: SpinAndWin?
) : BaseResponse() {

    /**
     * Each element of previous and next is itself a list of products, whereas current and weekly
     * are flat lists.
     */
    @JsonClass(generateAdapter = true)
    class Products(
        @Json(name = "current")
        @CollectionIsNotEmptyAndWithoutNulls
        val currentProduct: List<WeeklyDropProduct>,
        @Json(name = "previous")
        val previousProducts: List<List<WeeklyDropProduct>>?,
        @Json(name = "next")
        @CollectionIsNotEmptyAndWithoutNulls
        val nextProducts: List<List<WeeklyDropProduct>>,
        val weekly: List<WeeklyDropProduct>?
    ) {

        /**
         * Returns null instead of throwing when weekly is null or empty; otherwise it returns the
         * first element.
         */
        val weeklyProduct0: WeeklyDropProduct?
            get() = if (weekly.isNullOrEmpty()) null else weekly[0]

        /**
         * Needs at least two elements. A null or one-item list yields null, and a three-item list
         * yields the item at index 1. The non-null assertion on the next line cannot fail, because
         * a null list counts as size 0 and is already turned away.
         */
        fun getWeeklyProduct1(): WeeklyDropProduct? {
            return if ((weekly?.size ?: 0) < 2) null else weekly!![1]
        }
    }

    @JsonClass(generateAdapter = true)
    class UnpaidSubscription(
        @Json(name = "subscription_id")
        val subscriptionId: Long,
        @Json(name = "payment_method")
        val paymentMethod: String?
    )

    @JsonClass(generateAdapter = true)
    class CoffeeCard(
        val points: Int,
        @Json(name = "coffee_card_category_id")
        val coffeeCardCategoryId: Long
    )

    @JsonClass(generateAdapter = true)
    class InviteFriendAndPremiumBottomBar(
        @Json(name = "expired")
        val expiredTime: DateYYYYMMDDTHHMMSS_SSSZ
    )

    @JsonClass(generateAdapter = true)
    class FlashSale(
        @Json(name = "expired")
        val expiredTime: DateYYYYMMDDTHHMMSS_SSSZ,
        @Json(name = "is_activated")
        val isActivated: Boolean
    )

    /**
     * Describes a product and its bundle, each with its own ids and price, plus an expiry time and
     * a discount read from the premium_discount key.
     */
    @JsonClass(generateAdapter = true)
    class BundleOffer(
        @Json(name = "expired")
        val expiredTime: DateYYYYMMDDTHHMMSS_SSSZ,
        val product: Product,
        val bundle: Product,
        @Json(name = "premium_discount")
        val cartPremiumDiscount: BigDecimal
    ) {

        @JsonClass(generateAdapter = true)
        class Product(
            val price: BigDecimal,
            @Json(name = "merchant_id")
            val merchantId: Long,
            @Json(name = "modification_id")
            val modificationId: Long,
            @Json(name = "delivery_id")
            val deliveryId: Long
        ) {

            /**
             * Builds a ProductInStore from the ids alone, copying merchantId and modificationId
             * and nesting deliveryId inside DeliveryOptions. Every price argument is
             * ShopUtils.ZERO_PRICE and the text arguments are empty strings. The tag is passed as
             * the last argument, and this class's own price is not passed.
             */
            fun toProductInStore(tag: String): ProductInStore {
                return ProductInStore(
                    0,
                    null,
                    "",
                    "",
                    merchantId,
                    modificationId,
                    ShopUtils.ZERO_PRICE,
                    ShopUtils.ZERO_PRICE,
                    ShopUtils.ZERO_PRICE,
                    WeeklyDropProduct.DeliveryOptions(
                        deliveryId,
                        ShopUtils.ZERO_PRICE,
                        ShopUtils.ZERO_PRICE
                    ),
                    "",
                    null,
                    tag
                )
            }

            /**
             * These are the two tag values available for toProductInStore, one for the offer's
             * product and one for its bundle.
             */
            companion object {
                const val PRODUCT_TAG = "product"
                const val BUNDLE_TAG = "bundle"
            }
        }
    }

    /**
     * Either timer may be null independently of the other, while categoryId is always required in
     * the JSON.
     */
    @JsonClass(generateAdapter = true)
    class SpinAndWin(
        @Json(name = "10m_timer_expired")
        val tenMinutesTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "4h_timer_expired")
        val fourHoursTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "category_id")
        val categoryId: Long
    )
}
