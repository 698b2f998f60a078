/*
 * Maps TokenTypeDatabaseVersion1 to and from JSON: the access token sits under "value", the expiry
 * under "expires" as a number, and the refresh token under "refresh_token". When reading, all
 * three keys are required and must be non-null. fromJson gathers them into nullable local
 * variables in any key order and then constructs the object. toJson always writes all three in
 * that order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenTypeDatabaseVersion1JsonAdapter(moshi: Moshi) : JsonAdapter<TokenTypeDatabaseVersion1>() {
    private val options = JsonReader.Options.of("value", "expires", "refresh_token")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "accessToken")
    /**
     * Keyed to the primitive long class, which matches the non-null Long expires property.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "expires")

    override fun toString(): String = "GeneratedJsonAdapter(TokenTypeDatabaseVersion1)"

    override fun fromJson(reader: JsonReader): TokenTypeDatabaseVersion1 {
        var accessToken: String? = null
        var expires: Long? = null
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The same stringAdapter serves both string fields. A repeated key overwrites the
                // earlier value, so the last occurrence wins.
                0 -> accessToken =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "value", reader)
                1 -> expires =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expires", "expires", reader)
                2 -> refreshToken =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken", "refresh_token", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing key throws a JsonDataException naming both the property and its JSON key.
        // For example, an object without "expires" fails naming expires/expires.
        return TokenTypeDatabaseVersion1(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken", "value", reader),
                expires = expires ?: throw Util.missingProperty("expires", "expires", reader),
                refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TokenTypeDatabaseVersion1?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("expires")
        longAdapter.toJson(writer, value.expires)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.endObject()
    }
}
