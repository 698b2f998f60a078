/*
 * Reads and writes a single cart line as a JSON object with the keys cart_id, product and
 * category, delegating the nested product and category objects to adapters obtained from Moshi.
 * fromJson collects the three values in locals and skips unknown keys. It then requires cart_id
 * and product and leaves category null when it is absent or null. toJson writes all three keys in
 * that order.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

import java.lang.reflect.Constructor

class CartContentForCheckoutResponse_ItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CartContentForCheckoutResponse.Item>() {
    /**
     * Indices 0, 1 and 2 are the branch numbers fromJson switches on.
     */
    private val options = JsonReader.Options.of("cart_id", "product", "category")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "cartItemId")

    private val productAdapter: JsonAdapter<CartContentForCheckoutResponse.Item.Product> =
        moshi.adapter(CartContentForCheckoutResponse.Item.Product::class.java, emptySet(), "product")

    private val nullableCategoryAdapter: JsonAdapter<CartContentForCheckoutResponse.Item.Category?> =
        moshi.adapter(CartContentForCheckoutResponse.Item.Category::class.java, emptySet(), "category")

    @Volatile
    private var constructorRef: Constructor<CartContentForCheckoutResponse.Item>? = null

    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(")
        append("CartContentForCheckoutResponse.Item")
        append(')')
    }

    override fun fromJson(reader: JsonReader): CartContentForCheckoutResponse.Item {
        var cartItemId: Long? = null
        var product: CartContentForCheckoutResponse.Item.Product? = null
        var category: CartContentForCheckoutResponse.Item.Category? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // cart_id goes through the primitive long adapter, so an explicit null fails
                    // here with unexpectedNull rather than at the later presence check.
                    cartItemId = longAdapter.fromJson(reader)
                        ?: throw unexpectedNull("cartItemId", "cart_id", reader)
                }
                1 -> {
                    product = productAdapter.fromJson(reader)
                        ?: throw unexpectedNull("product", "product", reader)
                }
                2 -> {
                    // category is the only optional field: an absent key or a JSON null both leave
                    // it null.
                    category = nullableCategoryAdapter.fromJson(reader)
                }
                else -> {}
            }
        }
        reader.endObject()

        // Presence is checked only after endObject, so the whole object has been consumed. cart_id
        // is tested before product, so a payload lacking both reports cart_id.
        return if (cartItemId == null) {
            throw missingProperty("cartItemId", "cart_id", reader)
        } else if (product == null) {
            throw missingProperty("product", "product", reader)
        } else {
            CartContentForCheckoutResponse.Item(
                cartItemId = cartItemId,
                product = product,
                category = category
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CartContentForCheckoutResponse.Item?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // The category key is written even when its value is null, subject to the writer's null
        // setting.
        writer.name("cart_id")
        longAdapter.toJson(writer, value.cartItemId)
        writer.name("product")
        productAdapter.toJson(writer, value.product)
        writer.name("category")
        nullableCategoryAdapter.toJson(writer, value.category)
        writer.endObject()
    }
}
