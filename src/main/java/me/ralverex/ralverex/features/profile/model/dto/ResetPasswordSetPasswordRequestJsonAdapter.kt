/*
 * Reads and writes ResetPasswordSetPasswordRequest as a JSON object with two required string keys,
 * code and password. fromJson stores each known key, skips unknown ones, and after the closing
 * brace throws if either is missing. toJson always writes code before password. Both properties
 * share one String adapter.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ResetPasswordSetPasswordRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordSetPasswordRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "code")

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("ResetPasswordSetPasswordRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ResetPasswordSetPasswordRequest {
        var code: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null throws right away with the property and key names, while an
                    // absent key is only reported after endObject. A repeated key keeps the last
                    // value.
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                            reader)
                }

                1 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                            "password", reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ResetPasswordSetPasswordRequest(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    /**
     * Only non-null input is accepted: a null value throws NullPointerException instead of writing
     * a JSON null.
     */
    override fun toJson(writer: JsonWriter, request: ResetPasswordSetPasswordRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, request.code)
        writer.name("password")
        stringAdapter.toJson(writer, request.password)
        writer.endObject()
    }
}
