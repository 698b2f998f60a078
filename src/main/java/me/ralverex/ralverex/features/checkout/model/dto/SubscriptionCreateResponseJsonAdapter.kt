/*
 * Reads and writes SubscriptionCreateResponse as JSON with Moshi. fromJson collects the three
 * constructor properties into locals and builds the object. It then applies the error key, which
 * belongs to BaseResponse and is assigned after construction. toJson writes all four keys, error
 * included.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class SubscriptionCreateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionCreateResponse>() {
    /**
     * Index order matches the branches in fromJson: subscription_item is 0 through error at 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "subscription_item",
        "client_secret",
        "payment_method_id",
        "error"
    )

    private val nullableSubscriptionDataAdapter: JsonAdapter<SubscriptionCreateResponse.SubscriptionData?> =
            moshi.adapter(SubscriptionCreateResponse.SubscriptionData::class.java, emptySet(),
            "subscriptionData")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "stripeClientSecret")
    /**
     * Handles the error key inherited from BaseResponse, which the constructor does not take.
     */
    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java,
            emptySet(), "error")

    override fun toString(): String {
        // 48 is the exact length: 21 prefix characters, 26 for the class name and 1 for the
        // parenthesis.
        return buildString(48) {
	    append("GeneratedJsonAdapter(").append("SubscriptionCreateResponse").append(')')
	}
    }

    override fun fromJson(reader: JsonReader): SubscriptionCreateResponse {
        reader.beginObject()
        var subscriptionData: SubscriptionCreateResponse.SubscriptionData? = null
        var stripeClientSecret: String? = null
        var stripePaymentMethodId: String? = null
        var error: BaseResponse.Error? = null
        // Separates an absent error key from an explicit null: only a key that was present, even
        // with null, overwrites whatever error the new object starts with.
        var error_set = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // All three constructor properties are nullable, so a missing key and a JSON null
                // both leave null.
                0 -> subscriptionData = nullableSubscriptionDataAdapter.fromJson(reader)
                1 -> stripeClientSecret = nullableStringAdapter.fromJson(reader)
                2 -> stripePaymentMethodId = nullableStringAdapter.fromJson(reader)
                3 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    error_set = true
                }
                -1 -> {
                    // Keys outside options are skipped with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val res = SubscriptionCreateResponse(subscriptionData, stripeClientSecret, stripePaymentMethodId)
        if (error_set)
            res.error = error
        return res
    }

    override fun toJson(writer: JsonWriter, value: SubscriptionCreateResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscription_item")
        nullableSubscriptionDataAdapter.toJson(writer, value.subscriptionData)
        writer.name("client_secret")
        nullableStringAdapter.toJson(writer, value.stripeClientSecret)
        writer.name("payment_method_id")
        nullableStringAdapter.toJson(writer, value.stripePaymentMethodId)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
