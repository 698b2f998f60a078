/*
 * Converts RefreshTokenResponse to and from JSON for Moshi. fromJson requires all three string
 * keys, access_token, refresh_token and expired. It rejects an explicit null at once, rejects an
 * absent key after the object ends, and skips unknown keys. The optional error key is not a
 * constructor argument, so it is assigned to the built object afterwards, and only when the key
 * was present. toJson writes the same four keys.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class RefreshTokenResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RefreshTokenResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token",
            "expired", "error")

    /**
     * One String adapter serves all three required fields; the non-null checks happen in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "accessToken")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(
            BaseResponse.Error::class.java, kotlin.collections.emptySet(), "error")

    override fun toString(): String {
        // 42 is 21 prefix characters, plus 20 for the class name, plus 1 for the closing
        // parenthesis.
        val builder = StringBuilder(42)
        builder.append("GeneratedJsonAdapter(").append("RefreshTokenResponse").append(')')
        return builder.toString()
    }

    override fun fromJson(reader: JsonReader): RefreshTokenResponse {
        var accessToken: String? = null
        var refreshToken: String? = null
        var expires: String? = null
        var error: BaseResponse.Error? = null
        // Tracked separately from error itself: an explicit "error": null still assigns null,
        // while a missing key keeps whatever the constructed object already holds.
        var error_transitioned_: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    accessToken = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("accessToken", "access_token", reader)
                }
                1 -> {
                    refreshToken = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("refreshToken", "refresh_token", reader)
                }
                2 -> {
                    expires = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("expires", "expired", reader)
                }
                3 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    error_transitioned_ = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RefreshTokenResponse(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken",
                        "access_token", reader),
                refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken",
                        "refresh_token", reader),
                expires = expires ?: throw Util.missingProperty("expires", "expired", reader)
        ).apply {
            if (error_transitioned_) {
                this.error = error
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: RefreshTokenResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value_.refreshToken)
        writer.name("expired")
        stringAdapter.toJson(writer, value_.expires)
        writer.name("error")
        // Error may be null. In that case Moshi omits the key unless the writer has serializeNulls
        // enabled.
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
