/*
 * Converts between JSON and SubscriptionChargeResponse with Moshi. Both fields are optional, so
 * neither a missing key nor a null value is an error. fromJson collects client_secret and error in
 * one pass and builds the object after endObject. It sets the error that
 * SubscriptionChargeResponse inherits only when that key was present. toJson writes client_secret
 * and then error.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@Suppress("DEPRECATION")
class SubscriptionChargeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionChargeResponse>() {

    private val options = JsonReader.Options.of("client_secret", "error")

    /**
     * The adapter is nullable, so client_secret may be JSON null or missing, and either way the
     * result holds null.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
            "clientSecret")
    private val nullableErrorAdapter = moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(" +
            "SubscriptionChargeResponse" + ")"

    override fun fromJson(reader: JsonReader): SubscriptionChargeResponse {
        var _clientSecret: String? = null
        var _error: BaseResponse.Error? = null
        // Separates "error absent", where the object's default stays, from "error: null", where
        // the default is replaced with null.
        var error_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No null check is made, unlike the required fields in the other adapters here.
                0 -> _clientSecret = nullableStringAdapter.fromJson(reader)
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
        // A body such as {} gives a response whose clientSecret is null.
        val result = SubscriptionChargeResponse(clientSecret = _clientSecret,)
        if (error_set) {
            result.error = _error
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: SubscriptionChargeResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("client_secret")
        // Whether null values appear in the output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.clientSecret)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
