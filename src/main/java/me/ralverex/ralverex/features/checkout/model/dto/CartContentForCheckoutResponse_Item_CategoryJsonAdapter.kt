/*
 * Reads and writes an item's category as a JSON object holding a numeric id and a name, both
 * required. fromJson consumes the whole object and skips unknown keys. It fails with
 * unexpectedNull for an explicit JSON null and with missingProperty for an absent key. toJson
 * writes id then name.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class CartContentForCheckoutResponse_Item_CategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CartContentForCheckoutResponse.Item.Category>() {
    /**
     * Index 0 is id and index 1 is name, matching the branches in fromJson.
     */
    private val options = JsonReader.Options.of("id", "name")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = buildString(66) {
        append("GeneratedJsonAdapter(")
        append("CartContentForCheckoutResponse.Item.Category")
        append(')')
    }

    override fun fromJson(reader: JsonReader): CartContentForCheckoutResponse.Item.Category {
        var id: Long? = null
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null is rejected here, at read time, with the Kotlin property
                    // name and the JSON key both named.
                    id = longAdapter.fromJson(reader)
                        ?: throw unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("name", "name", reader)
                }
                else -> {}
            }
        }
        reader.endObject()

        // Example: {"id":7} ends the loop with name still null, so the second branch throws
        // missingProperty naming name. {"name":null} never gets this far because the read branch
        // throws first.
        return when {
            id == null -> throw missingProperty("id", "id", reader)
            name == null -> throw missingProperty("name", "name", reader)
            else -> CartContentForCheckoutResponse.Item.Category(
                id = id,
                name = name
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: CartContentForCheckoutResponse.Item.Category?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Both properties are non-null, so the output always holds exactly these two keys in this
        // order.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
