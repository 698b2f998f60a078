/*
 * Maps TokenType to and from a JSON object with the keys "access_token", "expired" and
 * "refresh_token", all required strings handled by one shared string adapter. fromJson reads the
 * keys in any order into nullable local variables and builds the token only when the object ends,
 * so every key must be present and non-null. toJson writes the same three keys back.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenTypeJsonAdapter(moshi: Moshi) : JsonAdapter<TokenType>() {
    /**
     * The expires property travels under "expired", unlike the database form, which uses
     * "expires".
     */
    private val options = JsonReader.Options.of("access_token", "expired", "refresh_token")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "accessToken")

    override fun toString(): String = "GeneratedJsonAdapter(TokenType)"

    override fun fromJson(reader: JsonReader): TokenType {
        var accessToken: String? = null
        var expires: String? = null
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> accessToken =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "access_token", reader)
                // expires stays a raw string here; no date parsing happens while reading.
                1 -> expires =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expires", "expired", reader)
                2 -> refreshToken =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken", "refresh_token", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips each unknown key together with its value, so extra fields in the
                    // object do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TokenType(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
                expires = expires ?: throw Util.missingProperty("expires", "expired", reader),
                refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader)
        )
    }

    /**
     * Throws on a null value; wrap the adapter with nullSafe() to write nullable values.
     */
    override fun toJson(writer: JsonWriter, value: TokenType?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("expired")
        stringAdapter.toJson(writer, value.expires)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.endObject()
    }
}
