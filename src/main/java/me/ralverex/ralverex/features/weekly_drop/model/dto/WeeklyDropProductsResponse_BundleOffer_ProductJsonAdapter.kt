/*
 * Converts one bundle offer product between JSON and
 * WeeklyDropProductsResponse.BundleOffer.Product, which holds a price and three numeric ids, all
 * required. Values are read into nullable locals in whatever order the keys arrive. They are
 * checked for presence when the object is built, and toJson emits them in options order.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

internal class WeeklyDropProductsResponse_BundleOffer_ProductJsonAdapter(moshi: Moshi) :
        JsonAdapter<WeeklyDropProductsResponse.BundleOffer.Product>() {
    private val options: JsonReader.Options = JsonReader.Options.of("price", "merchant_id", "modification_id", "delivery_id")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, kotlin.collections.emptySet(), "price")

    /**
     * One Long adapter serves merchant_id, modification_id and delivery_id, so all three are
     * parsed the same way.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, kotlin.collections.emptySet(), "merchantId")

    override fun toString(): String = buildString(68) { append("GeneratedJsonAdapter(").append("WeeklyDropProductsResponse.BundleOffer.Product").append(')') }

    override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse.BundleOffer.Product {
        // Locals are declared in a different order from the constructor, which takes price first;
        // only the key positions in options tie each JSON key to the right local.
        var merchantId: Long? = null
        var modificationId: Long? = null
        var price: BigDecimal? = null
        var deliveryId: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present null throws unexpectedNull naming both the property and its JSON key,
                // which here are both price.
                0 -> price = bigDecimalAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("price", "price", reader)

                1 -> merchantId = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("merchantId", "merchant_id", reader)

                2 -> modificationId = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("modificationId", "modification_id", reader)

                3 -> deliveryId = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("deliveryId", "delivery_id", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unrecognised key is dropped along with its whole value, and reading
                    // continues at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments go in the order price, merchantId, modificationId, deliveryId, and an absent
        // key throws missingProperty, checked in that same order.
        return WeeklyDropProductsResponse.BundleOffer.Product(price ?: throw Util.missingProperty("price", "price", reader), merchantId ?: throw Util.missingProperty("merchantId", "merchant_id", reader), modificationId ?: throw Util.missingProperty("modificationId", "modification_id", reader), deliveryId ?: throw Util.missingProperty("deliveryId", "delivery_id", reader))
    }

    /**
     * The caller must use nullSafe() if the value can be null.
     */
    override fun toJson(writer: JsonWriter, value: WeeklyDropProductsResponse.BundleOffer.Product?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("price")
        bigDecimalAdapter.toJson(writer, value.price)
        writer.name("merchant_id")
        longAdapter.toJson(writer, value.merchantId)
        writer.name("modification_id")
        longAdapter.toJson(writer, value.modificationId)
        writer.name("delivery_id")
        longAdapter.toJson(writer, value.deliveryId)
        writer.endObject()
    }
}
