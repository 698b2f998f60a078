/*
 * Reads and writes SubscriptionCreateRequest.InAppPurchase as a JSON object with two required
 * string keys, subscription_id and token. fromJson rejects a JSON null for either key as soon as
 * it is read and, once the object ends, reports any key never seen, so both must be present and
 * non-null. toJson writes both keys in the same order.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionCreateRequest_InAppPurchaseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionCreateRequest.InAppPurchase>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "subscription_id",
        "token"
    )

    /**
     * One non-null String adapter serves both properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "subscriptionId")

    override fun toString(): String {
        // 61 is the exact length: 21 prefix characters, 39 for the nested class name and 1 for the
        // parenthesis.
        return buildString(61) {
	    append("GeneratedJsonAdapter(").append("SubscriptionCreateRequest.InAppPurchase").append(')')
	}
    }

    override fun fromJson(reader: JsonReader): SubscriptionCreateRequest.InAppPurchase {
        reader.beginObject()
        var subscriptionId: String? = null
        var token: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    subscriptionId = stringAdapter.fromJson(reader)
                    // An explicit null is reported through unexpectedNull, separate from the
                    // missingProperty error raised after the loop for an absent key.
                    if (subscriptionId == null) {
                        throw Util.unexpectedNull("subscriptionId", "subscription_id", reader)
                    }
                }
                1 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
                -1 -> {
                    // Unknown keys are skipped with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (subscriptionId == null) {
            throw Util.missingProperty("subscriptionId", "subscription_id", reader)
        }
        if (token == null) {
            throw Util.missingProperty("token", "token", reader)
        }
        return SubscriptionCreateRequest.InAppPurchase(
            subscriptionId,
            token
        )
    }

    override fun toJson(writer: JsonWriter, value: SubscriptionCreateRequest.InAppPurchase?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscription_id")
        stringAdapter.toJson(writer, value.subscriptionId)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.endObject()
    }
}
