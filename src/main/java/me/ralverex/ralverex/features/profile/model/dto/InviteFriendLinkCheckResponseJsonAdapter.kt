/*
 * Reads and writes InviteFriendLinkCheckResponse. Its success flag is a constructor argument,
 * while error is a mutable BaseResponse property assigned after construction. fromJson requires
 * success and treats error as optional. It records whether the error key appeared at all, so an
 * absent key leaves the property at whatever value construction gave it. toJson always writes both
 * keys.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class InviteFriendLinkCheckResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InviteFriendLinkCheckResponse>() {
    /**
     * Index 0 is success and 1 is error, matching the cases below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "error")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")
    /**
     * Nullable, so a JSON null for error is accepted rather than rejected.
     */
    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
        moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(").append("InviteFriendLinkCheckResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): InviteFriendLinkCheckResponse {
        var success: Boolean? = null
        var error: BaseResponse.Error? = null
        // Separates an absent error key from an explicit null. Both leave the local error null,
        // but only an explicit null overwrites the property.
        var error_isSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit null for success fails immediately.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }
                1 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    error_isSet = true
                }
            }
        }
        reader.endObject()
        // Without a success key the response cannot be built, so it fails here after the object
        // closes.
        if (success == null) {
            throw Util.missingProperty("success", "success", reader)
        }
        // error is not a constructor parameter, so it is set afterwards. Skipping the assignment
        // when the key was absent keeps BaseResponse's own initial value.
        return InviteFriendLinkCheckResponse(success).also {
            if (error_isSet) {
                it.error = error
            }
        }
    }

    override fun toJson(writer: JsonWriter, response: InviteFriendLinkCheckResponse?) {
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, response.success)
        // error is written even when null.
        writer.name("error")
        nullableErrorAdapter.toJson(writer, response.error)
        writer.endObject()
    }
}
