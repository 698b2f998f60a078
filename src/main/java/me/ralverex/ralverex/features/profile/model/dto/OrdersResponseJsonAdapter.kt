/*
 * Converts a paged list of orders between JSON and OrdersResponse using Moshi. fromJson reads keys
 * in any order into local nullable holders, chosen by each key's position in options. It builds
 * the object only after the closing brace is consumed, and fails on any missing required key. The
 * error field is assigned after construction rather than passed to the constructor. toJson writes
 * all five keys back under the same wire names.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class OrdersResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OrdersResponse>() {
    /**
     * selectName returns a key's position in this list, and fromJson's when branches are numbered
     * to match, so reordering these names without renumbering the branches would put values into
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("collection", "page", "per_page",
            "is_last_page", "error")
    private val listOfOrderAdapter: JsonAdapter<List<Order>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Order::class.java), emptySet(), "orders")
    /**
     * One adapter serves both page and per_page; the last argument only labels error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "page")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isLastPage")
    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error> = moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

    override fun toJson(writer: JsonWriter, response: OrdersResponse?) {
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("collection")
        // The Kotlin property orders travels under the wire key "collection".
        listOfOrderAdapter.toJson(writer, response.orders)
        writer.name("page")
        intAdapter.toJson(writer, response.page)
        writer.name("per_page")
        intAdapter.toJson(writer, response.perPage)
        writer.name("is_last_page")
        booleanAdapter.toJson(writer, response.isLastPage)
        writer.name("error")
        // Whether a null error is actually written depends on the writer's serializeNulls setting.
        nullableErrorAdapter.toJson(writer, response.error)
        writer.endObject()
    }

    override fun toString(): String {
        val size = 36
        val sb = StringBuilder(size)
        // "GeneratedJsonAdapter(" (21 chars) plus "OrdersResponse" (14) plus ")" (1) is 36, so the
        // builder never has to grow.
        sb.append("GeneratedJsonAdapter(").append("OrdersResponse").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): OrdersResponse {
        var orders: List<Order>? = null
        var page: Int? = null
        var perPage: Int? = null
        var isLastPage: Boolean? = null
        var error: BaseResponse.Error? = null
        // Tracks whether the key appeared at all, because error may legitimately be null and so
        // cannot signal absence by itself.
        var errorFieldFound = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // filterNotNull drops null elements, so [o1, null, o2] becomes [o1, o2]; only
                    // a null for the whole list is an error.
                    orders = listOfOrderAdapter.fromJson(reader)?.filterNotNull() ?: throw Util.unexpectedNull("orders",
                            "collection", reader)
                }
                1 -> {
                    page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
                }
                2 -> {
                    perPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("perPage", "per_page",
                            reader)
                }
                3 -> {
                    isLastPage = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLastPage",
                            "is_last_page", reader)
                }
                4 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    errorFieldFound = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested arrays and objects, so
                    // the reader stays positioned at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A holder still null here means its key never appeared. If a key repeats, the last value
        // wins because each branch overwrites its holder.
        return OrdersResponse(orders ?: throw Util.missingProperty("orders", "collection", reader), page ?:
        throw Util.missingProperty("page", "page", reader), perPage ?: throw Util.missingProperty("perPage",
                "per_page", reader), isLastPage ?: throw Util.missingProperty("isLastPage", "is_last_page",
                reader)).apply {
            // Overwriting only when the key was present keeps the constructor's value for an
            // absent key, while an explicit null clears it.
            if (errorFieldFound) {
                this.error = error
            }
        }
    }
}
