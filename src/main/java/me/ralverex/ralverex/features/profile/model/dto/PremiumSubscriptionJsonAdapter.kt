/*
 * Reads and writes PremiumSubscription JSON with Moshi. fromJson matches each key against options
 * by index, stores its value in a local nullable holder and skips unknown keys. It constructs the
 * object only once the closing brace is consumed. The id, amount and currency keys must be present
 * and non-null, and the other ten fields stay null when absent. toJson emits all thirteen keys in
 * a fixed order using the same wire names. The member adapters are looked up once in the
 * constructor and reused on every call.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.math.BigDecimal

class PremiumSubscriptionJsonAdapter(moshi: Moshi) : JsonAdapter<PremiumSubscription>() {

    /**
     * Position in this list is the number selectName returns, matching the 0 to 12 branches in
     * fromJson: "id" is 0 and "currency" is 12. Inserting a name means renumbering every branch
     * after it.
     */
    private val options = JsonReader.Options.of("id", "amount", "amount_full", "amount_per_month",
            "deduction", "discount", "discount_description", "description", "payment_description",
            "payment_period", "delivery_discount_percent", "special_offer_percent", "currency")

    /**
     * The last argument only names the property in Moshi's error messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "price")

    /**
     * This adapter is looked up for the same BigDecimal type as bigDecimalAdapter; only the
     * declared nullability differs, so the four optional money fields take its result as is.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java, emptySet(), "priceFull")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "discountDescription")

    /**
     * Using the boxed Integer type rather than the primitive lets a JSON null come through as null
     * for the two percentage fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "deliveryDiscountPercent")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "currencyCode")

    override fun toString(): String {
        // "GeneratedJsonAdapter(" (21 chars) plus "PremiumSubscription" (19) plus ")" (1) is 41.
        val size = 41
        val sb = StringBuilder(size)
        sb.append("GeneratedJsonAdapter(").append("PremiumSubscription").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): PremiumSubscription {
        var id: Long? = null
        var price: BigDecimal? = null
        var priceFull: BigDecimal? = null
        var pricePerMonth: BigDecimal? = null
        var deductionPrice: BigDecimal? = null
        var discount: BigDecimal? = null
        var discountDescription: String? = null
        var description: String? = null
        var paymentDescription: String? = null
        var paymentPeriod: String? = null
        var deliveryDiscountPercent: Int? = null
        var specialOfferPercent: Int? = null
        var currencyCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required fields reject an explicit JSON null at once, naming both the property
                // and the key; for example, "amount": null fails as price/amount.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> price = bigDecimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "amount", reader)
                // Optional fields treat an explicit null and an absent key alike: both leave the
                // holder null.
                2 -> priceFull = nullableBigDecimalAdapter.fromJson(reader)
                3 -> pricePerMonth = nullableBigDecimalAdapter.fromJson(reader)
                4 -> deductionPrice = nullableBigDecimalAdapter.fromJson(reader)
                5 -> discount = nullableBigDecimalAdapter.fromJson(reader)
                6 -> discountDescription = nullableStringAdapter.fromJson(reader)
                7 -> description = nullableStringAdapter.fromJson(reader)
                8 -> paymentDescription = nullableStringAdapter.fromJson(reader)
                9 -> paymentPeriod = nullableStringAdapter.fromJson(reader)
                10 -> deliveryDiscountPercent = nullableIntAdapter.fromJson(reader)
                11 -> specialOfferPercent = nullableIntAdapter.fromJson(reader)
                12 -> currencyCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currencyCode", "currency", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped whole, so new server fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the three required holders are checked; a repeated key keeps its last value because
        // each branch overwrites.
        return PremiumSubscription(id ?: throw Util.missingProperty("id", "id", reader), price ?:
        throw Util.missingProperty("price", "amount", reader), priceFull, pricePerMonth, deductionPrice, discount,
                discountDescription, description, paymentDescription, paymentPeriod, deliveryDiscountPercent,
                specialOfferPercent, currencyCode ?: throw Util.missingProperty("currencyCode", "currency",
                reader))
    }

    override fun toJson(writer: JsonWriter, subscription: PremiumSubscription?) {
        // A null root value is rejected; callers that need null must use the nullSafe wrapper.
        if (subscription == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is always emitted in options order. Null optional values are passed to the
        // writer, whose serializeNulls setting decides whether they appear.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, subscription.id)
        writer.name("amount")
        bigDecimalAdapter.toJson(writer, subscription.price)
        writer.name("amount_full")
        nullableBigDecimalAdapter.toJson(writer, subscription.priceFull)
        writer.name("amount_per_month")
        nullableBigDecimalAdapter.toJson(writer, subscription.pricePerMonth)
        writer.name("deduction")
        nullableBigDecimalAdapter.toJson(writer, subscription.deductionPrice)
        writer.name("discount")
        nullableBigDecimalAdapter.toJson(writer, subscription.discount)
        writer.name("discount_description")
        nullableStringAdapter.toJson(writer, subscription.discountDescription)
        writer.name("description")
        nullableStringAdapter.toJson(writer, subscription.description)
        writer.name("payment_description")
        nullableStringAdapter.toJson(writer, subscription.paymentDescription)
        writer.name("payment_period")
        nullableStringAdapter.toJson(writer, subscription.paymentPeriod)
        writer.name("delivery_discount_percent")
        nullableIntAdapter.toJson(writer, subscription.deliveryDiscountPercent)
        writer.name("special_offer_percent")
        nullableIntAdapter.toJson(writer, subscription.specialOfferPercent)
        writer.name("currency")
        stringAdapter.toJson(writer, subscription.currencyCode)
        writer.endObject()
    }
}
