/*
 * Converts the product entry of a checkout cart item between JSON and
 * CartContentForCheckoutResponse.Item.Product, using Moshi's streaming reader and writer. fromJson
 * walks the object key by key and matches each name against a fixed options table. It hands each
 * value to one of three child adapters, which are obtained once from the Moshi instance in the
 * constructor. It builds the product only after all six keys have been seen with non-null values.
 * toJson writes the same six keys back in a fixed order, so the key names are unchanged after a
 * round trip.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class CartContentForCheckoutResponse_Item_ProductJsonAdapter(moshi: Moshi) :
    JsonAdapter<CartContentForCheckoutResponse.Item.Product>() {
    /**
     * Position in this list is the index selectName returns, so it must stay aligned with the when
     * branches in fromJson: 0 is id and 5 is subtotal_price, and reordering the strings alone
     * would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "modification_id",
            "name", "image_url", "price", "subtotal_price")
    /**
     * One adapter serves both id and modification_id because they share a type; the trailing name
     * only labels lookup errors.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")
    /**
     * Shared by price and subtotal_price, so both keep BigDecimal precision.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
            emptySet(), "price")
    override fun toString(): String {
        // The capacity 65 is only a size hint for the builder; the resulting text does not depend
        // on it.
        return (StringBuilder(65)
                .append("GeneratedJsonAdapter(").append("CartContentForCheckoutResponse.Item.Product")
                .append(')').toString())
    }

    override fun fromJson(reader: JsonReader): CartContentForCheckoutResponse.Item.Product {
        reader.beginObject()
        // Every field starts null so that the checks after endObject can tell a missing key from a
        // present one.
        var id: Long? = null
        var modificationId: Long? = null
        var name: String? = null
        var imageUrl: String? = null
        var price: BigDecimal? = null
        var subtotalPrice: BigDecimal? = null
        while (reader.hasNext()) {
            // Keys may arrive in any order; if a key repeats, the later value overwrites the
            // earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    // A null from the child adapter is rejected at once, and the error names both
                    // the Kotlin property and the JSON key.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    modificationId = longAdapter.fromJson(reader)
                    if (modificationId == null) {
                        throw Util.unexpectedNull("modificationId", "modification_id", reader)
                    }
                }
                2 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                3 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    if (imageUrl == null) {
                        throw Util.unexpectedNull("imageUrl", "image_url", reader)
                    }
                }
                4 -> {
                    price = bigDecimalAdapter.fromJson(reader)
                    if (price == null) {
                        throw Util.unexpectedNull("price", "price", reader)
                    }
                }
                5 -> {
                    subtotalPrice = bigDecimalAdapter.fromJson(reader)
                    if (subtotalPrice == null) {
                        throw Util.unexpectedNull("subtotalPrice", "subtotal_price", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and skipValue together discard an unknown key and its whole value,
                    // nested objects included, so extra server fields do not stop parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in declaration order, so when several keys are absent only the first one,
        // starting with id, is reported.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (modificationId == null) {
            throw Util.missingProperty("modificationId", "modification_id", reader)
        }
        if (name == null) {
            throw Util.missingProperty("name", "name", reader)
        }
        if (imageUrl == null) {
            throw Util.missingProperty("imageUrl", "image_url", reader)
        }
        if (price == null) {
            throw Util.missingProperty("price", "price", reader)
        }
        if (subtotalPrice == null) {
            throw Util.missingProperty("subtotalPrice", "subtotal_price", reader)
        }
        return CartContentForCheckoutResponse.Item.Product(
                id,
                modificationId,
                name,
                imageUrl,
                price,
                subtotalPrice
        )
    }

    override fun toJson(writer: JsonWriter,
            product: CartContentForCheckoutResponse.Item.Product?) {
        // A null product throws instead of writing JSON null; callers that need null output must
        // wrap this adapter with nullSafe().
        if (product == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, product.id)
        writer.name("modification_id")
        longAdapter.toJson(writer, product.modificationId)
        writer.name("name")
        stringAdapter.toJson(writer, product.name)
        writer.name("image_url")
        stringAdapter.toJson(writer, product.imageUrl)
        writer.name("price")
        bigDecimalAdapter.toJson(writer, product.price)
        writer.name("subtotal_price")
        bigDecimalAdapter.toJson(writer, product.subtotalPrice)
        writer.endObject()
    }
}
