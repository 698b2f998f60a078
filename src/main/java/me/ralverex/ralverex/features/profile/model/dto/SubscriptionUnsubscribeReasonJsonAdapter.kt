/*
 * Converts a SubscriptionUnsubscribeReason to and from a JSON object with a required numeric "id"
 * and a required "name". Values are read in any key order into nullable locals, and the object is
 * built only after the closing brace. A missing or null field fails parsing, and unknown keys are
 * skipped.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionUnsubscribeReasonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionUnsubscribeReason>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    /**
     * Reads "id" as a Long, so numbers that do not fit in a long make the reader fail.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * 21 + 29 + 1 = 51, the exact length of the string built.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("SubscriptionUnsubscribeReason").append(')')
    }

    override fun fromJson(reader: JsonReader): SubscriptionUnsubscribeReason {
        var id: Long? = null
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null id throws unexpectedNull, while an absent id is caught after
                // the loop by missingProperty.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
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
        // Both fields are required. If a key repeats, the last value read is the one used.
        return SubscriptionUnsubscribeReason(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SubscriptionUnsubscribeReason?) {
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
}
