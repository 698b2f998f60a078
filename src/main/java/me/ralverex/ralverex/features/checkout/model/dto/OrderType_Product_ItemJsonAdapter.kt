/*
 * Reads and writes one OrderType.Product.Item as a JSON object holding just a product key. The
 * nested object goes to an ItemProduct adapter that Moshi supplied at construction. Unknown keys
 * are skipped, so only product shapes the result.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrderType_Product_ItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderType.Product.Item>() {
    /**
     * selectName returns 0 for product and -1 for every other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("product")

    private val itemProductAdapter: JsonAdapter<OrderType.Product.Item.ItemProduct> =
            moshi.adapter(OrderType.Product.Item.ItemProduct::class.java, emptySet(), "product")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): OrderType.Product.Item {
        var product: OrderType.Product.Item.ItemProduct? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null product throws at once; a later duplicate product key replaces the
                // earlier value.
                0 -> product = itemProductAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("product", "product", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Without a product key the read fails here, after the object has been consumed.
        return OrderType.Product.Item(
                product = product ?: throw Util.missingProperty("product", "product", reader)
               )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: OrderType.Product.Item?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("product")
        itemProductAdapter.toJson(writer, value_.product)
        writer.endObject()
    }

    /**
     * The capacity 44 is 21 characters of prefix, 22 of OrderType.Product.Item and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("OrderType.Product.Item").append(')')
    }
}
