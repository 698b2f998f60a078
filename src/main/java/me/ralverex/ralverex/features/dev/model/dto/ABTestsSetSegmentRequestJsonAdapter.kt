/*
 * Converts ABTestsSetSegmentRequest to and from a one-key JSON object through an int adapter.
 * fromJson ignores every other key and fails if ab_segment is absent or null. toJson always writes
 * the key.
 */
package me.ralverex.ralverex.features.dev.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ABTestsSetSegmentRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ABTestsSetSegmentRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ab_segment")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "segment")

    override fun toString(): String = "GeneratedJsonAdapter(ABTestsSetSegmentRequest)"

    override fun fromJson(reader: JsonReader): ABTestsSetSegmentRequest {
        // This stays null until the key is read, so missingProperty can detect its absence.
        var segment: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Only "ab_segment" maps to 0. For example, {"ab_segment":3,"x":1} gives segment 3
                // and skips x.
                0 -> segment = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("segment",
                        "ab_segment", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ABTestsSetSegmentRequest(
            segment = segment ?: throw Util.missingProperty("segment", "ab_segment", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ABTestsSetSegmentRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ab_segment")
        intAdapter.toJson(writer, value_.segment)
        writer.endObject()
    }
}
