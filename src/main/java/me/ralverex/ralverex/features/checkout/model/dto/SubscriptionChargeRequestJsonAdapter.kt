/*
 * Converts between JSON and SubscriptionChargeRequest with Moshi, reading and writing its single
 * payment_intent_id field.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class SubscriptionChargeRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionChargeRequest>() {

    /**
     * Index 0 is payment_intent_id; any other key gives -1 and is skipped.
     */
    private val options = JsonReader.Options.of("payment_intent_id")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "paymentIntentId")

    override fun toString(): String = "GeneratedJsonAdapter(" + "SubscriptionChargeRequest" + ")"

    override fun fromJson(reader: JsonReader): SubscriptionChargeRequest {
        var _paymentIntentId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is rejected here and does not count as an absent field.
                0 -> _paymentIntentId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("paymentIntentId", "payment_intent_id",
                                reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The id is required, so {} or an object with only unknown keys throws a missing-property
        // error once parsing ends.
        return SubscriptionChargeRequest(paymentIntentId = _paymentIntentId ?: throw
        Util.missingProperty("paymentIntentId", "payment_intent_id", reader))
    }

    /**
     * Null values throw; callers that must write null need the nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, value: SubscriptionChargeRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        // Output always has exactly one key, payment_intent_id.
        writer.name("payment_intent_id")
        stringAdapter.toJson(writer, value.paymentIntentId)
        writer.endObject()
    }
}
