/*
 * Converts VerifyRequest to and from a JSON object holding a single required string, code. Reading
 * skips every other key. It rejects an explicit null as soon as it is read, and a missing key once
 * the object ends. Writing emits only code.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VerifyRequestJsonAdapter(moshi: Moshi) : JsonAdapter<VerifyRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet<Annotation>(), "code")

    override fun toString(): String {
        return StringBuilder(35).append("GeneratedJsonAdapter(").append("VerifyRequest")
                .append(')').toString()
    }

    override fun fromJson(reader: JsonReader): VerifyRequest {
        reader.beginObject()
        var code: String? = null
        while (reader.hasNext()) {
            // Any name other than code (index 0) is skipped along with its value; if code appears
            // twice, the last value wins.
            if (reader.selectName(options) != 0) {
                reader.skipName()
                reader.skipValue()
                continue
            }
            code = stringAdapter.fromJson(reader)
            if (code == null) throw Util.unexpectedNull("code", "code", reader)
        }
        reader.endObject()
        // Reaching here with code still null means the key never appeared, since a null value
        // would already have thrown above.
        return VerifyRequest(
                code = code ?: throw Util.missingProperty("code", "code", reader))
    }

    override fun toJson(writer: JsonWriter, value: VerifyRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.endObject()
    }
}
