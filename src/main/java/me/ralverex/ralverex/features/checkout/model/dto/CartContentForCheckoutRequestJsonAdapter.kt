/*
 * Converts CartContentForCheckoutRequest to and from a JSON object with Moshi. Reading matches
 * each key by index against a fixed options table, hands each value to a per-type adapter, and
 * skips any other key. A required field fails as soon as it is read as null, and fails again after
 * the object ends if it never appeared. The bonus_points and voucher fields may be missing or
 * null.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JsonAdapter for [CartContentForCheckoutRequest]
 */
class CartContentForCheckoutRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<CartContentForCheckoutRequest>() {

    /**
     * Key order must match the indexes 0 to 5 in fromJson; selectName returns a key's position
     * here, or -1 for any other key.
     */
    private val options = JsonReader.Options.of(
        "store",
        "currency",
        "bonus_points",
        "voucher",
        "source_type",
        "is_subscription_selected",
    )

    /**
     * The store, currency and source_type fields all share this one adapter.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "store")

    /**
     * The boxed Integer type lets a JSON null be read as a null Int.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "bonusPoints")

    private val nullableStringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "voucher")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "isSubscriptionSelected")

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("CartContentForCheckoutRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CartContentForCheckoutRequest {
        // Each local starts as null, so after the loop a key that never appeared can be told apart
        // from one that was read.
        var store: String? = null
        var currency: String? = null
        var bonusPoints: Int? = null
        var voucher: String? = null
        var source: String? = null
        var isSubscriptionSelected: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for a required field throws here, and the error names both the
                // Kotlin property and the JSON key.
                0 -> store = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("store", "store", reader)
                1 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency", "currency", reader)
                2 -> bonusPoints = nullableIntAdapter.fromJson(reader) 
                3 -> voucher = nullableStringAdapter.fromJson(reader) 
                4 -> source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source_type", reader)
                5 -> isSubscriptionSelected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSubscriptionSelected", "is_subscription_selected", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required property that never appeared throws missingProperty here. If a key appears
        // twice, the last value read wins.
        return CartContentForCheckoutRequest(
            store = store ?: throw Util.missingProperty("store", "store", reader),
            currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
            bonusPoints = bonusPoints,
            voucher = voucher,
            source = source ?: throw Util.missingProperty("source", "source_type", reader),
            isSubscriptionSelected = isSubscriptionSelected ?: throw Util.missingProperty("isSubscriptionSelected", "is_subscription_selected", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CartContentForCheckoutRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written with the same names as the options table, so fromJson can read the
        // output back.
        writer.beginObject()
        writer.name("store")
        stringAdapter.toJson(writer, value_.store)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("bonus_points")
        nullableIntAdapter.toJson(writer, value_.bonusPoints)
        writer.name("voucher")
        nullableStringAdapter.toJson(writer, value_.voucher)
        writer.name("source_type")
        stringAdapter.toJson(writer, value_.source)
        writer.name("is_subscription_selected")
        booleanAdapter.toJson(writer, value_.isSubscriptionSelected)
        writer.endObject()
    }
}
