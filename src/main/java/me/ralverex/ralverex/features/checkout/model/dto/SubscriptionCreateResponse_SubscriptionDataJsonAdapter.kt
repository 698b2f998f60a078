/*
 * Converts SubscriptionCreateResponse.SubscriptionData to and from JSON, with subscription
 * required and order optional. fromJson throws at once if subscription is explicitly null. After
 * the object ends it throws if subscription never appeared, while order is left null when absent.
 * toJson writes both keys.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.profile.model.dto.Subscription

class SubscriptionCreateResponse_SubscriptionDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionCreateResponse.SubscriptionData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "subscription",
        "order"
    )

    /**
     * Non-null adapter; fromJson turns a null result from it into an error.
     */
    private val subscriptionAdapter: JsonAdapter<Subscription> = moshi.adapter(Subscription::class.java,
        emptySet(), "subscription")
    private val nullableOrderTypeAdapter: JsonAdapter<OrderType?> = moshi.adapter(OrderType::class.java,
        emptySet(), "order")

    override fun toString(): String {
        // 65 is the exact length: 21 prefix characters, 43 for the nested class name and 1 for the
        // parenthesis.
        return buildString(65) {
	    append("GeneratedJsonAdapter(").append("SubscriptionCreateResponse.SubscriptionData").append(')')
	}
    }

    override fun fromJson(reader: JsonReader): SubscriptionCreateResponse.SubscriptionData {
        var subscription: Subscription? = null
        var order: OrderType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The elvis throw covers a JSON null for subscription; a missing key is reported
                // separately below through missingProperty.
                0 -> subscription = subscriptionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("subscription", "subscription", reader)
                1 -> order = nullableOrderTypeAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // subscription is checked only once the whole object has been read, since its key may come
        // after order.
        return SubscriptionCreateResponse.SubscriptionData(
            subscription ?: throw Util.missingProperty("subscription", "subscription", reader),
            order
	)
    }

    override fun toJson(writer: JsonWriter, value: SubscriptionCreateResponse.SubscriptionData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscription")
        subscriptionAdapter.toJson(writer, value.subscription)
        writer.name("order")
        nullableOrderTypeAdapter.toJson(writer, value.order)
        writer.endObject()
    }
}
