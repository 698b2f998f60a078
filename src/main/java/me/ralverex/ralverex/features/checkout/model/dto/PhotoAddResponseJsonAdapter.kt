/*
 * Reads and writes PhotoAddResponse as a JSON object with url and error. fromJson hands each known
 * value to a field adapter fetched from Moshi in the constructor. It requires url, builds the
 * object after endObject and only then sets the inherited error field, and only if the key was
 * present. toJson writes both keys in that order.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class PhotoAddResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PhotoAddResponse>() {
    /**
     * selectName maps url to 0 and error to 1, so this order fixes the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url",
            "error")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "url")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
            moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): PhotoAddResponse {
        var url: String? = null
        var error: BaseResponse.Error? = null
        // Stays false unless the error key appears, which keeps an absent key apart from an
        // explicit null.
        var error_isSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null url throws the exception from Util.unexpectedNull.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url",
                        "url", reader)

                1 -> {
                    // A null error is stored as null and still marks the key as seen.
                    error = nullableErrorAdapter.fromJson(reader)
                    error_isSet = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing url throws the exception from Util.missingProperty; error is applied
        // afterwards through also.
        return PhotoAddResponse(
                url = url ?: throw Util.missingProperty("url", "url", reader)
              ).also {
            if (error_isSet) {
                it.error = error
            }
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: PhotoAddResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        // error is always written, null or not, and its adapter and the writer handle null.
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    /**
     * The capacity 38 is 21 characters of prefix, 16 of PhotoAddResponse and one parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PhotoAddResponse").append(')')
    }
}
