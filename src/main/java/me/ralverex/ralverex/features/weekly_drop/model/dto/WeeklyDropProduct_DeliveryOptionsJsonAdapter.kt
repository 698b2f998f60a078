/*
 * Converts WeeklyDropProduct.DeliveryOptions to and from a three-key JSON object holding id, price
 * and discount, all of them required and non-null. Reading collects the keys in any order into
 * nullable locals and builds the object after endObject, while writing emits the keys in a fixed
 * order.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class WeeklyDropProduct_DeliveryOptionsJsonAdapter(moshi: Moshi) :
        JsonAdapter<WeeklyDropProduct.DeliveryOptions>() {
    /**
     * The indices 0 to 2 in fromJson's when follow this order, so the list and the branches must
     * change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "price", "discount")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")
    /**
     * One instance decodes and encodes both price and discount.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
            emptySet(), "price")

    /**
     * The capacity fits exactly: 21 characters for the prefix, 33 for
     * "WeeklyDropProduct.DeliveryOptions" and 1 for ")" give 55.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("WeeklyDropProduct.DeliveryOptions").append(')')
    }

    override fun fromJson(reader: JsonReader): WeeklyDropProduct.DeliveryOptions {
        var idResult: Long? = null
        var priceResult: BigDecimal? = null
        var discountResult: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit null fails here with unexpectedNull, while an absent key only fails
            // after the loop with missingProperty; an unknown key is skipped.
            when (reader.selectName(options)) {
                 0 -> idResult = longAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("id", "id", reader)
                 1 -> priceResult = bigDecimalAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("price", "price", reader)
                 2 -> discountResult = bigDecimalAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("discount", "discount", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WeeklyDropProduct.DeliveryOptions(
                id = idResult ?: throw Util.missingProperty("id", "id", reader),
                price = priceResult ?: throw Util.missingProperty("price", "price", reader),
                discount = discountResult ?: throw Util.missingProperty("discount", "discount",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WeeklyDropProduct.DeliveryOptions?) {
        // Null input is rejected in the same way as in the product adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("price")
        bigDecimalAdapter.toJson(writer, value_.price)
        writer.name("discount")
        bigDecimalAdapter.toJson(writer, value_.discount)
        writer.endObject()
    }
}
