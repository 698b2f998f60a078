/*
 * Converts between JSON and StripeKeyResponse with Moshi. fromJson reads the object once, matches
 * each name against a prebuilt options table, and hands each value to a nested adapter. It builds
 * the result only after the whole object has been consumed, and copies error onto it only if that
 * key appeared. toJson writes publishable_key and then error.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@Suppress("DEPRECATION")
class StripeKeyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StripeKeyResponse>() {

    /**
     * The index order here must match the when branches in fromJson: 0 is publishable_key, 1 is
     * error, and any unlisted name yields -1.
     */
    private val options = JsonReader.Options.of("publishable_key", "error")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "publishableKey")
    private val nullableErrorAdapter = moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(" + "StripeKeyResponse" + ")"

    override fun fromJson(reader: JsonReader): StripeKeyResponse {
        var _publishableKey: String? = null
        var _error: BaseResponse.Error? = null
        // Records that "error" was present, so an absent key keeps the constructor's default,
        // while an explicit JSON null still overwrites it.
        var error_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for publishable_key throws at once rather than being stored.
                0 -> _publishableKey = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("publishableKey",
                                "publishable_key", reader)

                1 -> {
                    _error = nullableErrorAdapter.fromJson(reader)
                    error_set = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A body without publishable_key throws a missing-property error, for example {"error":
        // {...}} alone.
        val result = StripeKeyResponse(publishableKey = _publishableKey ?: throw
        Util.missingProperty("publishableKey",
                "publishable_key", reader))
        if (error_set) {
            result.error = _error
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: StripeKeyResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("publishable_key")
        stringAdapter.toJson(writer, value.publishableKey)
        // Moshi drops a null error pair here unless the writer has serializeNulls enabled.
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
