/*
 * Converts a SubscriptionStat.Product to and from a JSON object with a required "status" string
 * and an optional "image_url". Keys are read in any order, and unknown ones are skipped.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionStat_ProductJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionStat.Product>() {
    private val options: JsonReader.Options = JsonReader.Options.of("status", "image_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "status")

    /**
     * A separate nullable adapter, so that "image_url": null is accepted while a null "status"
     * throws.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "imageUrl")

    /**
     * 21 prefix characters, 24 for the type name and 1 parenthesis give a capacity of 46.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SubscriptionStat.Product").append(')')
    }

    override fun fromJson(reader: JsonReader): SubscriptionStat.Product {
        var status: String? = null
        var imageUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                    "status", reader)
                // An explicit null and an absent key both leave imageUrl null, so neither case
                // fails.
                1 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only status is checked here. A missing "status" throws missingProperty.
        return SubscriptionStat.Product(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            imageUrl = imageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: SubscriptionStat.Product?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
