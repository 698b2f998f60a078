/*
 * Converts WeeklyDropOrder to and from a JSON object with the keys product_id, product_name,
 * image_url, sender, delivery_address and error. Reading stores each matched key in a nullable
 * local and skips unknown keys. It then builds the object, and throws if any of the five required
 * values is absent or null. The error value is applied after construction, and only when its key
 * was present. Writing emits all six keys in a fixed order, using the three delegate adapters
 * resolved once from the Moshi passed to the constructor.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class WeeklyDropOrderJsonAdapter(moshi: Moshi): JsonAdapter<WeeklyDropOrder>() {
    /**
     * Order matters: selectName returns the index into this list, and the when branches 0 to 5 in
     * fromJson depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "product_id",
            "product_name",
            "image_url",
            "sender",
            "delivery_address",
            "error")

    /**
     * One long adapter and one string adapter serve all five required keys; the last argument
     * names the property for Moshi's error messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, setOf(), "productId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "productName")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
            moshi.adapter(BaseResponse.Error::class.java, setOf(), "error")

    override fun fromJson(reader: JsonReader): WeeklyDropOrder {
        var productId: Long? = null
        var productName: String? = null
        var imageUrl: String? = null
        var sender: String? = null
        var deliveryAddress: String? = null
        var error: BaseResponse.Error? = null
        // Tells an absent error key apart from "error": null, so a missing key leaves error as the
        // constructor set it.
        var errorSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A null value throws at once; a repeated key silently overwrites the earlier
                // value.
                0 -> productId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
                        "product_id", reader)
                1 -> productName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productName",
                        "product_name", reader)
                2 -> imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
                        "image_url", reader)
                3 -> sender = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sender",
                        "sender", reader)
                4 -> deliveryAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deliveryAddress",
                        "delivery_address", reader)
                5 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    errorSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed so that an unknown entry such as "extra": {"a": 1} is
                    // consumed whole before the next hasNext.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Checked in parameter order: for {"product_id": 5, "product_name": "x"} the first throw
        // names imageUrl / image_url.
        return WeeklyDropOrder(
                productId = productId ?: throw Util.missingProperty("productId", "product_id", reader),
                productName = productName ?: throw Util.missingProperty("productName", "product_name", reader),
                imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "image_url", reader),
                sender = sender ?: throw Util.missingProperty("sender", "sender", reader),
                deliveryAddress = deliveryAddress ?: throw Util.missingProperty("deliveryAddress", "delivery_address", reader)
        ).apply {
            if (errorSet) this.error = error
        }
    }

    override fun toJson(writer: JsonWriter, value: WeeklyDropOrder?) {
        // Null input is rejected here; callers that need null output must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("product_id")
        longAdapter.toJson(writer, value.productId)
        writer.name("product_name")
        stringAdapter.toJson(writer, value.productName)
        writer.name("image_url")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("sender")
        stringAdapter.toJson(writer, value.sender)
        writer.name("delivery_address")
        stringAdapter.toJson(writer, value.deliveryAddress)
        // The error key is written even when its value is null.
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    /**
     * 37 is the exact length: 21 for "GeneratedJsonAdapter(", 15 for "WeeklyDropOrder" and 1 for
     * ")".
     */
    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("WeeklyDropOrder").append(')')
        }
    }
}
