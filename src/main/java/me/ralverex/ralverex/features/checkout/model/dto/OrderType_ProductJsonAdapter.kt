/*
 * Reads and writes one OrderType.Product as a JSON object with a single items key. Moshi supplies
 * the list adapter once, in the constructor, and fromJson passes it each items value. Other keys
 * are skipped, and the Product is built only after the object is closed.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OrderType_ProductJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderType.Product>() {
    /**
     * Index 0 from selectName means items; any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("items")

    private val listOfItemAdapter: JsonAdapter<List<OrderType.Product.Item>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, OrderType.Product.Item::class.java),
            emptySet(), "items")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): OrderType.Product {
        var items: List<OrderType.Product.Item>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null items throws. If items repeats, the last list wins.
                0 -> items = listOfItemAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("items", "items", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without items throws the exception from Util.missingProperty.
        return OrderType.Product(
                items = items ?: throw Util.missingProperty("items", "items", reader)
               )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: OrderType.Product?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        listOfItemAdapter.toJson(writer, value_.items)
        writer.endObject()
    }

    /**
     * The capacity 39 is 21 characters of prefix, 17 of OrderType.Product and one parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("OrderType.Product").append(')')
    }
}
