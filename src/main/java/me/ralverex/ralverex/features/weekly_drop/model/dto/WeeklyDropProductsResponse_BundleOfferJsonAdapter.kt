/*
 * Converts a bundle offer JSON object to and from WeeklyDropProductsResponse.BundleOffer, whose
 * four properties are all required. fromJson reads keys in any order into nullable locals. It
 * rejects a present null at once and an absent key only when it builds the object. toJson writes
 * the same four keys back.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import java.math.BigDecimal

internal class WeeklyDropProductsResponse_BundleOfferJsonAdapter(moshi: Moshi) :
        JsonAdapter<WeeklyDropProductsResponse.BundleOffer>() {
    /**
     * Branch numbers in fromJson follow this order; expired maps to expiredTime and
     * premium_discount to cartPremiumDiscount.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("expired", "product", "bundle", "premium_discount")

    private val dateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ> = moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, kotlin.collections.emptySet(), "expiredTime")

    /**
     * One adapter serves both product and bundle, since both hold the same Product type.
     */
    private val productAdapter: JsonAdapter<WeeklyDropProductsResponse.BundleOffer.Product> = moshi.adapter(WeeklyDropProductsResponse.BundleOffer.Product::class.java, kotlin.collections.emptySet(), "product")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, kotlin.collections.emptySet(), "cartPremiumDiscount")

    override fun toString(): String = buildString(60) { append("GeneratedJsonAdapter(").append("WeeklyDropProductsResponse.BundleOffer").append(')') }

    override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse.BundleOffer {
        var expiredTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var product: WeeklyDropProductsResponse.BundleOffer.Product? = null
        var bundle: WeeklyDropProductsResponse.BundleOffer.Product? = null
        var cartPremiumDiscount: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Each branch throws unexpectedNull when the key holds JSON null, so no property
                // can become null through an explicit null.
                0 -> expiredTime = dateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("expiredTime", "expired", reader)

                1 -> product = productAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("product", "product", reader)

                2 -> bundle = productAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("bundle", "bundle", reader)

                3 -> cartPremiumDiscount = bigDecimalAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("cartPremiumDiscount", "premium_discount", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // body do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local null. The first one found missing, checked in the
        // order expiredTime, product, bundle, cartPremiumDiscount, is reported by missingProperty.
        return WeeklyDropProductsResponse.BundleOffer(expiredTime ?: throw Util.missingProperty("expiredTime", "expired", reader), product ?: throw Util.missingProperty("product", "product", reader), bundle ?: throw Util.missingProperty("bundle", "bundle", reader), cartPremiumDiscount ?: throw Util.missingProperty("cartPremiumDiscount", "premium_discount", reader))
    }

    override fun toJson(writer: JsonWriter, value: WeeklyDropProductsResponse.BundleOffer?) {
        if (value == null) {
            // Null must be wrapped with nullSafe() by the caller, because this adapter only writes
            // objects.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("expired")
        dateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value.expiredTime)
        writer.name("product")
        productAdapter.toJson(writer, value.product)
        writer.name("bundle")
        productAdapter.toJson(writer, value.bundle)
        writer.name("premium_discount")
        bigDecimalAdapter.toJson(writer, value.cartPremiumDiscount)
        writer.endObject()
    }
}
