/*
 * Reads and writes OrderType.Product.Item.ItemProduct as a JSON object with id and name. fromJson
 * collects both values into nullable locals while it scans the object, ignores any other keys and
 * checks that both are present only after endObject. toJson always writes id first and then name.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrderType_Product_Item_ItemProductJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderType.Product.Item.ItemProduct>() {
    /**
     * The branch numbers below follow this order: 0 is id and 1 is name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "name")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): OrderType.Product.Item.ItemProduct {
        var id: Long? = null
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // id must be a non-null value that the Long adapter accepts; a JSON null throws.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                // A null name throws. An empty string is accepted as given.
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing id or name throws, and whichever check fails first decides the message.
        return OrderType.Product.Item.ItemProduct(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader)
               )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: OrderType.Product.Item.ItemProduct?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    /**
     * The capacity 56 is 21 characters of prefix, 34 of the type path and the closing parenthesis.
     */
    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("OrderType.Product.Item.ItemProduct").append(')')
    }
}
