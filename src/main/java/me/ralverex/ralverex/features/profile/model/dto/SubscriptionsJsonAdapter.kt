/*
 * Converts Subscriptions to and from a JSON object with keys "subscriptions", "subscription_plans"
 * and "error", handing each value to a Moshi adapter built once in the constructor. fromJson walks
 * the keys in any order and stores each value in a local variable. It builds the object only after
 * the closing brace, so a required key may appear anywhere in the object.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class SubscriptionsJsonAdapter(moshi: Moshi) : JsonAdapter<Subscriptions>() {
    /**
     * Index order must match the when branches in fromJson: 0 is subscriptions, 1 is
     * subscription_plans and 2 is error. selectName returns -1 for any other key.
     */
    private val options = JsonReader.Options.of("subscriptions", "subscription_plans", "error")
    private val nullableSubscriptionsAllAdapter = moshi.adapter<SubscriptionsAll?>(SubscriptionsAll::class.java, emptySet(), "subscription")
    private val subscriptionsAllAdapter = moshi.adapter<SubscriptionsAll>(SubscriptionsAll::class.java, emptySet(), "plans")
    private val nullableErrorAdapter = moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(Subscriptions)"

    override fun fromJson(reader: JsonReader): Subscriptions {
        var subscription: SubscriptionsAll? = null
        var plans: SubscriptionsAll? = null
        var error: BaseResponse.Error? = null
        // Records whether the "error" key was seen. An explicit null then overwrites the error
        // property, while an absent key leaves its default untouched.
        var error_: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> subscription = nullableSubscriptionsAllAdapter.fromJson(reader)
                // A null "subscription_plans" fails here, and a missing one fails later at
                // construction. "subscriptions" may be null or missing and then stays null.
                1 -> plans = subscriptionsAllAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plans", "subscription_plans", reader)
                2 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    error_ = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Subscriptions(
                subscription = subscription,
                plans = plans ?: throw Util.missingProperty("plans", "subscription_plans", reader)
        ).apply {
            if (error_) {
                this.error = error
            }
        }
    }

    /**
     * Writes all three keys in a fixed order. A null value drops its key unless the writer
     * serializes nulls.
     */
    override fun toJson(writer: JsonWriter, value: Subscriptions?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscriptions")
        nullableSubscriptionsAllAdapter.toJson(writer, value.subscription)
        writer.name("subscription_plans")
        subscriptionsAllAdapter.toJson(writer, value.plans)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
