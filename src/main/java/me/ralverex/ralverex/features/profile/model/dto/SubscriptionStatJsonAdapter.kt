/*
 * Converts a JSON object to a SubscriptionStat and back, renaming snake_case keys to the property
 * names. fromJson collects values by key into nullable locals, in any order. It then builds the
 * object and fails if any of the five required values is missing. The error value is set
 * afterwards, and only when its key was present. toJson writes all six keys in a fixed order.
 * Every value goes through sub-adapters taken from the Moshi instance passed to the constructor,
 * so list elements use whatever adapter that instance holds for SubscriptionStat.Product.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class SubscriptionStatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionStat>() {
    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches in fromJson match, from 0 for "status" to 5 for "error". Adding or reordering names
     * means renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("status", "dispatch_date", "unsent_gifts_count",
            "total_saving_money", "subscription_gifts", "error")

    /**
     * Shared by "status" and "total_saving_money", because both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "status")

    private val dateYYYYMMDDTHHMMSS_SSSZAdapter:
            JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ> = moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java,
        emptySet(), "dispatchTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "unsentProductsCount")

    private val listOfProductAdapter: JsonAdapter<List<SubscriptionStat.Product>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SubscriptionStat.Product::class.java),
        emptySet(), "products")

    /**
     * Nullable, so an explicit JSON null for "error" is accepted rather than rejected.
     */
    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
        moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

    /**
     * The capacity is the exact length of the result: 21 characters for the prefix, 16 for the
     * type name and 1 for the closing parenthesis make 38.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SubscriptionStat").append(')')
    }

    override fun fromJson(reader: JsonReader): SubscriptionStat {
        var status: String? = null
        var dispatchTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var unsentProductsCount: Int? = null
        var totalMoneySaving: String? = null
        var products: List<SubscriptionStat.Product>? = null
        var error: BaseResponse.Error? = null
        // Tells an absent "error" key apart from an explicit null. Both leave error as null, but
        // only a key that was present overwrites the property after construction.
        var errorSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null required value fails here with unexpectedNull. A key that
                // never appears fails later with missingProperty. If a key repeats, the last value
                // wins.
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                    "status", reader)
                1 -> dispatchTime = dateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("dispatchTime", "dispatch_date", reader)
                2 -> unsentProductsCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("unsentProductsCount", "unsent_gifts_count",
                        reader)
                3 -> totalMoneySaving = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("totalMoneySaving", "total_saving_money", reader)
                4 -> products = listOfProductAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("products", "subscription_gifts", reader)
                5 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    errorSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped along with their whole value, including nested
                    // objects or arrays, so extra server fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required values missing after the loop throw, naming both the property and its JSON key.
        return SubscriptionStat(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            dispatchTime = dispatchTime ?: throw Util.missingProperty("dispatchTime",
                "dispatch_date", reader),
            unsentProductsCount = unsentProductsCount ?: throw Util.missingProperty(
                "unsentProductsCount", "unsent_gifts_count", reader),
            totalMoneySaving = totalMoneySaving ?: throw Util.missingProperty(
                "totalMoneySaving", "total_saving_money", reader),
            products = products ?: throw Util.missingProperty("products",
                "subscription_gifts", reader)
        ).apply {
            // When the key is absent, the object keeps the error value it was constructed with.
            if (errorSet) {
                this.error = error
            }
        }
    }

    /**
     * Only non-null values can be written. Callers wrap this adapter with nullSafe() to allow
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: SubscriptionStat?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("dispatch_date")
        dateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.dispatchTime)
        writer.name("unsent_gifts_count")
        intAdapter.toJson(writer, value_.unsentProductsCount)
        writer.name("total_saving_money")
        stringAdapter.toJson(writer, value_.totalMoneySaving)
        writer.name("subscription_gifts")
        listOfProductAdapter.toJson(writer, value_.products)
        // A null error is passed on rather than skipped here. Whether the key then appears depends
        // on the writer's serializeNulls setting.
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
