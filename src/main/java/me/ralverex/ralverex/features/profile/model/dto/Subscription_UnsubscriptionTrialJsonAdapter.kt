/*
 * Converts a Subscription.UnsubscriptionTrial to and from a JSON object with "months_count" as an
 * int and "amount_saved" as a BigDecimal, stored in priceSaved. fromJson accepts the keys in any
 * order and ignores unknown ones. It throws unexpectedNull when either value is an explicit null,
 * and missingProperty when either key never appears. toJson writes both keys back under the same
 * names. Both value types come from adapters in the supplied Moshi instance.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class Subscription_UnsubscriptionTrialJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Subscription.UnsubscriptionTrial>() {
    /**
     * Index 0 is months_count and index 1 is amount_saved, matching the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("months_count", "amount_saved")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "monthsCount")

    /**
     * BigDecimal is a platform type, so the given Moshi instance needs an adapter registered for
     * it. The JSON form of the amount is whatever that adapter reads and writes.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "priceSaved")

    /**
     * 21 + 32 + 1 = 54 characters, the exact length of the built string.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("Subscription.UnsubscriptionTrial").append(')')
    }

    override fun fromJson(reader: JsonReader): Subscription.UnsubscriptionTrial {
        var monthsCount: Int? = null
        var priceSaved: BigDecimal? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> monthsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "monthsCount", "months_count", reader)
                // The key amount_saved fills the property priceSaved.
                1 -> priceSaved = bigDecimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "priceSaved", "amount_saved", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both values are required, so a JSON object without either key cannot produce a trial.
        return Subscription.UnsubscriptionTrial(
            monthsCount = monthsCount ?: throw Util.missingProperty("monthsCount",
                "months_count", reader),
            priceSaved = priceSaved ?: throw Util.missingProperty("priceSaved", "amount_saved",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Subscription.UnsubscriptionTrial?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("months_count")
        intAdapter.toJson(writer, value_.monthsCount)
        writer.name("amount_saved")
        bigDecimalAdapter.toJson(writer, value_.priceSaved)
        writer.endObject()
    }
}
