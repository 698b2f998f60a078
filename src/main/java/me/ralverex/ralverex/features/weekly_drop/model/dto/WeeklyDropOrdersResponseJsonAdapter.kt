/*
 * Converts WeeklyDropOrdersResponse to and from a JSON object with the keys orders and error.
 * Reading requires orders to be present and non-null, and hands each element to the
 * WeeklyDropOrder adapter through Moshi's list adapter. It skips any other key. error is applied
 * only if its key appeared, and writing always emits both keys.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class WeeklyDropOrdersResponseJsonAdapter(moshi: Moshi) : JsonAdapter<WeeklyDropOrdersResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("orders", "error")

    /**
     * Requested as the parameterized type List<WeeklyDropOrder> so that Moshi supplies a list
     * adapter, which delegates each element to the WeeklyDropOrder adapter.
     */
    private val listOfWeeklyDropOrderAdapter: JsonAdapter<List<WeeklyDropOrder>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, WeeklyDropOrder::class.java),
            setOf(), "orders")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
            moshi.adapter(BaseResponse.Error::class.java, setOf(), "error")

    override fun fromJson(reader: JsonReader): WeeklyDropOrdersResponse {
        var orders: List<WeeklyDropOrder>? = null
        var error: BaseResponse.Error? = null
        // Keeps an absent error key from overwriting the value the constructor set; only an
        // explicit key, even "error": null, is applied.
        var errorSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An empty array passes this check; only a null or absent orders value throws.
                0 -> orders = listOfWeeklyDropOrderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orders",
                            "orders", reader)
                1 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    errorSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and then skipValue drop an unknown key together with its whole
                    // value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return WeeklyDropOrdersResponse(
                orders = orders ?: throw Util.missingProperty("orders", "orders", reader)
        ).apply {
            if (errorSet) this.error = error
        }
    }

    /**
     * Throws on null; wrap the adapter with nullSafe() to write null values.
     */
    override fun toJson(writer: JsonWriter, value: WeeklyDropOrdersResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("orders")
        listOfWeeklyDropOrderAdapter.toJson(writer, value.orders)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String {
        // 46 is 21 for "GeneratedJsonAdapter(", plus 24 for "WeeklyDropOrdersResponse", plus 1 for
        // ")".
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("WeeklyDropOrdersResponse").append(')')
        }
    }
}
