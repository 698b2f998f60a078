/*
 * Converts LifestyleResponse to and from JSON, handling its two own fields plus the error field
 * from BaseResponse. fromJson decodes subscription and subscription_product through the adapters
 * Moshi supplies for the nested classes and passes them to the constructor. It assigns error
 * afterwards, because error is not a constructor parameter. toJson writes all three keys.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class LifestyleResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LifestyleResponse>() {

    /**
     * The position of each key here is its branch number in fromJson: 0 is subscription, 1 is
     * subscription_product and 2 is error.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subscription",
        "subscription_product", "error")
    private val nullableSubscriptionAdapter: JsonAdapter<LifestyleResponse.Subscription?> =
        moshi.adapter(LifestyleResponse.Subscription::class.java, emptySet(), "subscription")
    private val nullableSubscriptionProductAdapter: JsonAdapter<LifestyleResponse.SubscriptionProduct?> =
        moshi.adapter(LifestyleResponse.SubscriptionProduct::class.java, emptySet(),
        "subscriptionProduct")
    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(
        BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("LifestyleResponse").append(')') }

    override fun fromJson(reader: JsonReader): LifestyleResponse {
        reader.beginObject()
        var subscription: LifestyleResponse.Subscription? = null
        var subscriptionProduct: LifestyleResponse.SubscriptionProduct? = null
        var error: BaseResponse.Error? = null
        // Records whether the error key appeared at all, since a decoded null cannot tell "error":
        // null apart from a missing error key.
        var errorSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // Both fields are nullable, so a JSON null or an absent key leaves them null
                // without any error.
                0 -> subscription = nullableSubscriptionAdapter.fromJson(reader)
                1 -> subscriptionProduct = nullableSubscriptionProductAdapter.fromJson(reader)
                2 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    errorSet = true
                }
            }
        }
        reader.endObject()
        return LifestyleResponse(
            subscription = subscription,
            subscriptionProduct = subscriptionProduct
        ).apply {
            // Only an object containing the error key overwrites error. {"error":null} sets it to
            // null, while {} leaves whatever value error had after construction.
            if (errorSet) this.error = error
        }
    }

    override fun toJson(writer: JsonWriter, value_: LifestyleResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscription")
        nullableSubscriptionAdapter.toJson(writer, value_.subscription)
        writer.name("subscription_product")
        nullableSubscriptionProductAdapter.toJson(writer, value_.subscriptionProduct)
        writer.name("error")
        // error is written even when null; the writer's serializeNulls setting decides whether
        // that key appears.
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
