/*
 * Models an order response: an id, products whose items each name a product by id and name, and an
 * optional premium_discount, on top of BaseResponse. The two computed properties walk this nesting
 * again on every read.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionIsNotEmptyAndWithoutNulls

@JsonClass(generateAdapter = true)
class OrderType(
    val id: Long,

    @CollectionIsNotEmptyAndWithoutNulls
    val products: List<Product>,

    @Json(name = "premium_discount")
    val premiumDiscount: BigDecimal?
) : BaseResponse() {

    @JsonClass(generateAdapter = true)
    class Product(
        @CollectionIsNotEmptyAndWithoutNulls
        val items: List<Item>
    ) {
        @JsonClass(generateAdapter = true)
        class Item(
            val product: ItemProduct
        ) {
            @JsonClass(generateAdapter = true)
            class ItemProduct(
                val id: Long,
                val name: String
            )
        }
    }

    /**
     * Sums the item counts across all products; for example, products with 2 and 3 items give 5.
     */
    val productCount: Int
        get() = products.sumOf { it.items.size }

    /**
     * Needs at least one product that has at least one item, or the indexing throws.
     */
    val firstProductId: Long
        get() = products[0].items[0].product.id
}
