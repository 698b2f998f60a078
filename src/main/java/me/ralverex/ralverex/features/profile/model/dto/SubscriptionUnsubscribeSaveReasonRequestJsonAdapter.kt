/*
 * Converts a SubscriptionUnsubscribeSaveReasonRequest to and from JSON, reading "subscription_id"
 * and "id" as required longs and "description" as an optional string. fromJson reads the keys in
 * any order and skips unknown ones. It then builds the request, throwing if either id is missing
 * or null. toJson always writes the three keys in the same order, so the reason id goes out under
 * "id", not under its property name.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionUnsubscribeSaveReasonRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionUnsubscribeSaveReasonRequest>() {
    /**
     * Index 1, "id", fills reasonId. Indexes 0 to 2 match the when branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("subscription_id", "id", "description")

    /**
     * One long adapter serves both subscription_id and id.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "subscriptionId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "description")

    /**
     * The capacity 62 is the prefix (21), the type name (40) and ')' (1).
     */
    override fun toString(): String = buildString(62) {
        append("GeneratedJsonAdapter(").append("SubscriptionUnsubscribeSaveReasonRequest")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): SubscriptionUnsubscribeSaveReasonRequest {
        var subscriptionId: Long? = null
        var reasonId: Long? = null
        var description: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> subscriptionId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "subscriptionId", "subscription_id", reader)
                // The JSON key "id" maps to reasonId, not to a field named id.
                1 -> reasonId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "reasonId", "id", reader)
                // No null check, so "description": null and a missing key both give a null
                // description.
                2 -> description = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the two ids are required. The description is passed through as read.
        return SubscriptionUnsubscribeSaveReasonRequest(
            subscriptionId = subscriptionId ?: throw Util.missingProperty("subscriptionId",
                "subscription_id", reader),
            reasonId = reasonId ?: throw Util.missingProperty("reasonId", "id", reader),
            description = description
        )
    }

    override fun toJson(writer: JsonWriter, value_: SubscriptionUnsubscribeSaveReasonRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscription_id")
        longAdapter.toJson(writer, value_.subscriptionId)
        writer.name("id")
        longAdapter.toJson(writer, value_.reasonId)
        writer.name("description")
        // A null description still goes to the nullable adapter, so its output follows the
        // writer's null handling.
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
