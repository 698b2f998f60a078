/*
 * Reads and writes SubscriptionsResponse as a JSON object with a required "collection" list of
 * Subscription and an optional "error" key, which fills the inherited error field. fromJson
 * gathers values in local variables as keys arrive. It then constructs the response and applies
 * error only if that key was seen.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class SubscriptionsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionsResponse>() {
    private val options = JsonReader.Options.of("collection", "error")
    private val listOfSubscriptionAdapter =
            moshi.adapter<List<Subscription>>(Types.newParameterizedType(List::class.java, Subscription::class.java), emptySet(), "subscriptions")
    private val nullableErrorAdapter = moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(SubscriptionsResponse)"

    override fun fromJson(reader: JsonReader): SubscriptionsResponse {
        var subscriptions: List<Subscription>? = null
        var error: BaseResponse.Error? = null
        var error_: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Null entries are dropped after parsing, so [a, null, b] becomes [a, b]. A null
                // "collection" throws here, a missing one throws at construction, and an empty
                // array stays an empty list.
                0 -> subscriptions =
                        listOfSubscriptionAdapter.fromJson(reader)?.filterNotNull() ?: throw Util.unexpectedNull("subscriptions", "collection", reader)
                1 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    error_ = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName consumes the unknown key and skipValue its
                    // whole value, nested or not, leaving the reader on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SubscriptionsResponse(
                subscriptions = subscriptions ?: throw Util.missingProperty("subscriptions", "collection", reader)
        ).apply {
            if (error_) {
                this.error = error
            }
        }
    }

    /**
     * A null value throws; callers that need to write nulls wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: SubscriptionsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("collection")
        listOfSubscriptionAdapter.toJson(writer, value.subscriptions)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
