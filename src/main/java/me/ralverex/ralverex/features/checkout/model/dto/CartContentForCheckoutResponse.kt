/*
 * Holds the cart contents returned for checkout and keeps a local, editable view of them grouped
 * by product. Moshi fills the constructor from JSON. The init block then groups the raw items by
 * product id in first-seen order, wraps each list in an ItemsGroup, and derives totals. addItem,
 * removeItem and removeItemAll change a group or drop it from the shared map. Each then calls
 * onItemsChanged, so the count, subtotal and group list stay in step with the map.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponseWithWarning
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAll
import me.ralverex.ralverex.features.shop.view.ShopUtils
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.properties.Delegates

/**
 * Each constructor parameter maps one JSON key. Only the fields below the constructor are computed
 * locally.
 */
@JsonClass(generateAdapter = true)
class CartContentForCheckoutResponse(
    @Json(name = "collection") @CollectionWithoutNulls val items_: List<Item>,
    val price: BigDecimal,
    @Json(name = "subtotal_price") val subtotalPrice_: BigDecimal,
    @Json(name = "total_price") val totalPrice: BigDecimal,
    val discount: BigDecimal,
    @Json(name = "snw_discount") val spinAndWinDiscount: BigDecimal? = null,
    @Json(name = "premium_discount") val premiumDiscount: BigDecimal?,
    @Json(name = "flash_sale_discount") val flashSaleDiscount: BigDecimal?,
    @Json(name = "shipping_cost") val deliveryPrice: BigDecimal,
    @Json(name = "max_available_bonuses") val maxAvailableBonuses: Int?,
    @Json(name = "bonuses_convertation_rate") val bonusesConversionRate: String,
    @Json(name = "coffee_points_count") val coffeeStickersCount: Int,
    @Json(name = "handling_fee_amount") val handlingFeePrice: BigDecimal?,
    @Json(name = "subscriptions") val subscription: SubscriptionsAll?,
    @Json(name = "subscription_plans") val plans: SubscriptionsAll
) : BaseResponseWithWarning() {

    /**
     * Moshi ignores this field. Delegates.notNull throws if it is read before being set, so it
     * must be set in init through onItemsChanged.
     */
    @Json(ignore = true)
    var itemsCount: Int by Delegates.notNull()
        private set

    /**
     * This list is created on the first onItemsChanged call and kept as the same instance
     * afterwards.
     */
    @Transient
    private lateinit var itemsGroupsValues_: MutableList<ItemsGroup>

    /**
     * This is the sum of the group subtotals, recomputed after every change, so it can differ from
     * subtotalPrice_ sent by the server.
     */
    @Transient
    lateinit var subtotalPrice: BigDecimal
        private set
    @Transient
    private val itemsGroups_: LinkedHashMap<Long, ItemsGroup>


    /**
     * This is the same map object as itemsGroups_. Removals made through itemsGroups_ therefore
     * show here.
     */
    @Transient
    val itemsGroups: Map<Long, ItemsGroup>

    val itemDeliveryPrice: BigDecimal
    val itemHandlingFeePrice: BigDecimal

    init {
        // Group cart items by product id, keeping their original order
        itemsGroups_ = LinkedHashMap<Long, MutableList<Item>>().apply {
            items_.forEach {
                getOrPut(it.product.id) { mutableListOf() }.add(it)
            }
        }.mapValuesTo(LinkedHashMap()) { ItemsGroup(it.value) }

        // This must be assigned before onItemsChanged, because every update step reads
        // itemsGroups.
        itemsGroups = itemsGroups_

        onItemsChanged()

        // The price is split over the original items_ count, so it does not change after addItem
        // or removeItem. The empty check avoids division by zero. divide keeps the dividend's
        // scale: 10.00 over 3 items gives 3.33.
        itemDeliveryPrice =
            if (items_.isEmpty()) 0.toBigDecimal() else deliveryPrice.divide(items_.size.toBigDecimal(), RoundingMode.HALF_EVEN)
        // A null fee counts as zero and is split with the same scale and rounding as the delivery
        // price.
        itemHandlingFeePrice =
            if (items_.isEmpty()) 0.toBigDecimal() else (handlingFeePrice
                ?: 0.toBigDecimal()).divide(items_.size.toBigDecimal(), RoundingMode.HALF_EVEN)
    }

    /**
     * This reads the live count, so it turns true once removals empty every group.
     */
    val isItemsEmpty: Boolean
        get() = itemsCount == 0

    val itemsGroupsValues: List<ItemsGroup>
        get() = itemsGroupsValues_


    /**
     * After the first build, the list is refilled only when the number of groups differs. Adding
     * or removing within a group leaves it untouched, and those groups are the same objects
     * anyway.
     */
    private fun updateItemsGroupsValues() {
        if (!this::itemsGroupsValues_.isInitialized) {
            itemsGroupsValues_ = mutableListOf<ItemsGroup>().also { it.addAll(itemsGroups.values) }
        } else {
            if (itemsGroupsValues_.size != itemsGroups.values.size) {
                with(itemsGroupsValues_) {
                    clear()
                    addAll(itemsGroups.values)
                }
            }
        }
    }

    private fun updateSubtotalPrice() {
        // An empty map yields ShopUtils.ZERO_PRICE.
        subtotalPrice = itemsGroups.values.fold(ShopUtils.ZERO_PRICE) { acc, itemsGroup ->  acc + itemsGroup.subtotalPrice }
    }

    private fun updateItemsCount() {
        itemsCount = itemsGroups.values.sumOf { it.productsCount }
    }

    /**
     * This returns null for a product with no group, so it cannot add a product that is not
     * already in the cart.
     */
    fun addItem(productId: Long) : Item? {

        itemsGroups[productId]?.let { itemsGroup ->
            val item = itemsGroup.addItem()
            onItemsChanged()
            return item
        }
        return null
    }

    /**
     * Only the last item of the group is removed. The group leaves the map when its count reaches
     * zero, because ItemsGroup.product would then fail on an empty list.
     */
    fun removeItem(productId: Long): Long? {

        val itemsGroup = itemsGroups[productId] ?: return null

        itemsGroup.removeItem()?.let { itemId ->
            if (itemsGroup.productsCount == 0) {
                itemsGroups_.remove(productId)
            }
            onItemsChanged()
            return itemId
        }

        return null
    }

    /**
     * The group still holds its items after leaving the map, so all its cart ids are returned,
     * including any duplicates from added copies.
     */
    fun removeItemAll(productId: Long): LongArray? {

        val itemsGroup = itemsGroups[productId] ?: return null

        itemsGroups_.remove(productId)

        onItemsChanged()

        return itemsGroup.cartItemsIds
    }

    /**
     * The three steps are independent, and each reads the current itemsGroups.
     */
    private fun onItemsChanged() {
        updateSubtotalPrice()
        updateItemsCount()
        updateItemsGroupsValues()
    }

    fun containsProduct(productId: Long): Boolean {
        return itemsGroups.containsKey(productId)
    }

    fun getItemsGroupByProductId(productId: Long): ItemsGroup? {
        return itemsGroups[productId]
    }

    /**
     * The discounts are summed and split over the original items_ count. For example, discount
     * 5.00 plus premium 1.00 with a null flash sale over 2 items gives 3.00.
     */
    fun getItemDiscountsPrice(withPremium: Boolean): BigDecimal {
        return if (items_.isEmpty()) {
            0.toBigDecimal()
        } else {
            (discount + (if (withPremium) (premiumDiscount ?: 0.toBigDecimal()) else 0.toBigDecimal()) + (flashSaleDiscount ?: 0.toBigDecimal()))
                .divide(items_.size.toBigDecimal(), RoundingMode.HALF_EVEN)
        }
    }

    /**
     * isFakeCartItemId is skipped by JSON and defaults to false.
     */
    @JsonClass(generateAdapter = true)
    class Item(
        @Json(name = "cart_id") var cartItemId: Long,
        val product: Product,
        val category: Category?,
        @Transient var isFakeCartItemId: Boolean = false
    ) {

        @JsonClass(generateAdapter = true)
        class Product(
            val id: Long,
            @Json(name = "modification_id") val modificationId: Long,
            val name: String,
            @Json(name = "image_url") val imageUrl: String,
            val price: BigDecimal,
            @Json(name = "subtotal_price") val subtotalPrice: BigDecimal
        )

        @JsonClass(generateAdapter = true)
        class Category(
            val id: Long,
            val name: String
        )
    }

    /**
     * The items list must be non-empty whenever product is read, because first() throws on an
     * empty list.
     */
    class ItemsGroup(
        val items: MutableList<Item>
    ) {

        val product: Item.Product
            get() = items.first().product

        val productId
            get() = product.id

        val productModificationId
            get() = product.modificationId

        val productsCount
            get() = items.size

        /**
         * Copies made by addItem reuse the last item's cartItemId, so the ids here can repeat.
         */
        val cartItemsIds
            get() = LongArray(productsCount) { items[it].cartItemId }

        val itemToRemove
            get() = items.last()

        val category
            get() = items.last().category

        lateinit var price: BigDecimal
            private set

        lateinit var subtotalPrice: BigDecimal
            private set

        init {
            updatePrices()
        }

        /**
         * The new item copies the last item's cart id, product and category, and is flagged as
         * fake because it has no id of its own.
         */
        fun addItem(): Item {
            val lastItem = items.last().run { Item(cartItemId, product, category, true) }
            items.add(lastItem)
            updatePrices()
            return lastItem
        }

        /**
         * This removes the most recently added item and returns its cart id, or null when the
         * group is already empty.
         */
        fun removeItem(): Long? {
            return if (items.isEmpty()) {
                null
            } else {
                items.removeLast().cartItemId.also { updatePrices() }
            }
        }

        /**
         * Two items with price 3.00 give a price of 6.00. The subtotal is summed the same way from
         * the products' subtotalPrice.
         */
        private fun updatePrices() {
            price = items.fold(ShopUtils.ZERO_PRICE) { acc, item -> acc + item.product.price }
            subtotalPrice = items.fold(ShopUtils.ZERO_PRICE) { acc, item -> acc + item.product.subtotalPrice }
        }
    }
}
