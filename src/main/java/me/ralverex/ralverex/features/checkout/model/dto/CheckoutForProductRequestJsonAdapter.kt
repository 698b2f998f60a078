/*
 * Serializes and parses CheckoutForProductRequest with Moshi, using the key names set by the
 * class's Json annotations. Child adapters are built once in the constructor and reused on every
 * call. fromJson collects the eight keys into local nullable variables in whatever order they
 * arrive and skips unknown keys. It then requires six of them before calling the constructor,
 * while bonus_points and voucher may be absent or null. toJson writes all eight keys in the order
 * of the options table.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CheckoutForProductRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<CheckoutForProductRequest>() {
    /**
     * Position in this list is the index selectName returns, so it must stay aligned with the when
     * branches: 2 is product_modification_id and 7 is is_subscription_selected.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("store", "currency",
            "product_modification_id", "delivery", "bonus_points", "voucher", "source_type",
            "is_subscription_selected")
    /**
     * Shared by store, currency and source_type, all of which are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "store")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "modificationId")
    /**
     * Types.newParameterizedType builds the runtime type Map<Long, Long> with boxed Long
     * arguments, since generic type arguments cannot be primitives; in the JSON the keys are
     * object names, so {"12": 3} reads as key 12 mapped to 3.
     */
    private val mapOfLongLongAdapter: JsonAdapter<Map<Long, Long>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, Long::class.javaObjectType,
            Long::class.javaObjectType), emptySet(), "deliveryOptionsByMerchants")
    /**
     * Built from the boxed Integer type, so a JSON null is accepted and yields null instead of an
     * error.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "bonusPoints")
    /**
     * This is the same String adapter type as stringAdapter, but it is typed as nullable so that a
     * null voucher passes through without a check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "voucher")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isSubscriptionSelected")
    override fun toString(): String {
        return (StringBuilder(47)
                .append("GeneratedJsonAdapter(").append("CheckoutForProductRequest")
                .append(')').toString())
    }

    override fun fromJson(reader: JsonReader): CheckoutForProductRequest {
        reader.beginObject()
        var store: String? = null
        var currency: String? = null
        var modificationId: Long? = null
        var deliveryOptionsByMerchants: Map<Long, Long>? = null
        var bonusPoints: Int? = null
        var voucher: String? = null
        var source: String? = null
        var isSubscriptionSelected: Boolean? = null
        // Keys may come in any order; a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    store = stringAdapter.fromJson(reader)
                    if (store == null) {
                        throw Util.unexpectedNull("store", "store", reader)
                    }
                }
                1 -> {
                    currency = stringAdapter.fromJson(reader)
                    if (currency == null) {
                        throw Util.unexpectedNull("currency", "currency", reader)
                    }
                }
                2 -> {
                    modificationId = longAdapter.fromJson(reader)
                    if (modificationId == null) {
                        throw Util.unexpectedNull("modificationId", "product_modification_id",
                                reader)
                    }
                }
                3 -> {
                    deliveryOptionsByMerchants = mapOfLongLongAdapter.fromJson(reader)
                    if (deliveryOptionsByMerchants == null) {
                        throw Util.unexpectedNull("deliveryOptionsByMerchants", "delivery", reader)
                    }
                }
                4 -> {
                    // No null check here: an absent or null bonus_points leaves bonusPoints null,
                    // which the constructor accepts.
                    bonusPoints = nullableIntAdapter.fromJson(reader)
                }
                5 -> {
                    voucher = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    source = stringAdapter.fromJson(reader)
                    if (source == null) {
                        throw Util.unexpectedNull("source", "source_type", reader)
                    }
                }
                7 -> {
                    isSubscriptionSelected = booleanAdapter.fromJson(reader)
                    if (isSubscriptionSelected == null) {
                        throw Util.unexpectedNull("isSubscriptionSelected",
                                "is_subscription_selected", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Drops the unknown key and its full value so that unrelated server fields are
                    // ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the six non-nullable properties are checked, in declaration order, so the first
        // missing one is the one reported; for example, a body containing only store reports
        // currency.
        if (store == null) {
            throw Util.missingProperty("store", "store", reader)
        }
        if (currency == null) {
            throw Util.missingProperty("currency", "currency", reader)
        }
        if (modificationId == null) {
            throw Util.missingProperty("modificationId", "product_modification_id", reader)
        }
        if (deliveryOptionsByMerchants == null) {
            throw Util.missingProperty("deliveryOptionsByMerchants", "delivery", reader)
        }
        if (source == null) {
            throw Util.missingProperty("source", "source_type", reader)
        }
        if (isSubscriptionSelected == null) {
            throw Util.missingProperty("isSubscriptionSelected", "is_subscription_selected",
                    reader)
        }
        return CheckoutForProductRequest(
                store,
                currency,
                modificationId,
                deliveryOptionsByMerchants,
                bonusPoints,
                voucher,
                source,
                isSubscriptionSelected
        )
    }

    override fun toJson(writer: JsonWriter, request: CheckoutForProductRequest?) {
        // Throws rather than emitting JSON null; wrap the adapter with nullSafe() to allow a null
        // request.
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("store")
        stringAdapter.toJson(writer, request.store)
        writer.name("currency")
        stringAdapter.toJson(writer, request.currency)
        writer.name("product_modification_id")
        longAdapter.toJson(writer, request.modificationId)
        writer.name("delivery")
        mapOfLongLongAdapter.toJson(writer, request.deliveryOptionsByMerchants)
        writer.name("bonus_points")
        // For a null bonusPoints or voucher the adapter writes a null value; whether the key then
        // appears in the output depends on the writer's serializeNulls setting.
        nullableIntAdapter.toJson(writer, request.bonusPoints)
        writer.name("voucher")
        nullableStringAdapter.toJson(writer, request.voucher)
        writer.name("source_type")
        stringAdapter.toJson(writer, request.source)
        writer.name("is_subscription_selected")
        booleanAdapter.toJson(writer, request.isSubscriptionSelected)
        writer.endObject()
    }
}
