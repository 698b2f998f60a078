/*
 * Reads and writes the checkout cart response as a JSON object with Moshi, mapping snake_case wire
 * keys onto the response's properties. fromJson walks the object once, matches each key to a
 * branch by its index in options, keeps every value in a local, and skips unknown keys. It then
 * checks that every non-null property arrived. It builds the object through the primary
 * constructor when snw_discount was present, or through a cached reflective constructor that
 * applies that parameter's default. warning and error are assigned afterwards as mutable
 * properties, and toJson writes the same seventeen keys in the same order.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

import java.lang.reflect.Constructor
import java.math.BigDecimal

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.dto.BaseResponseWithWarning
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAll

class CartContentForCheckoutResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CartContentForCheckoutResponse>() {
    /**
     * The index of each name here is the branch number selectName returns in fromJson, so
     * inserting or reordering keys means renumbering those branches. The mask bit for snw_discount
     * follows constructor parameter order, not its place in this list.
     */
    private val options = JsonReader.Options.of(
        "collection",
        "price",
        "subtotal_price",
        "total_price",
        "discount",
        "snw_discount",
        "premium_discount",
        "flash_sale_discount",
        "shipping_cost",
        "max_available_bonuses",
        "bonuses_convertation_rate",
        "coffee_points_count",
        "handling_fee_amount",
        "subscriptions",
        "subscription_plans",
        "warning",
        "error"
    )

    /**
     * The third argument to each moshi.adapter call is only the property name Moshi uses in its
     * error messages.
     */
    private val listOfItemAdapter: JsonAdapter<List<CartContentForCheckoutResponse.Item>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                CartContentForCheckoutResponse.Item::class.java
            ),
            emptySet(),
            "items_"
        )

    /**
     * One BigDecimal adapter serves all the required money fields: price, subtotal_price,
     * total_price, discount and shipping_cost.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "price")

    /**
     * Shared by every optional money field (snw_discount, premium_discount, flash_sale_discount,
     * handling_fee_amount); a JSON null is accepted and kept as null.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "spinAndWinDiscount")

    /**
     * The boxed Int type lets max_available_bonuses be null, unlike coffee_points_count, which
     * goes through the primitive adapter below.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "maxAvailableBonuses")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "bonusesConversionRate")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "coffeeStickersCount")

    /**
     * Two adapters for the same SubscriptionsAll type: subscriptions tolerates null, while
     * subscription_plans uses the non-null one and fromJson rejects a null there.
     */
    private val nullableSubscriptionsAllAdapter: JsonAdapter<SubscriptionsAll?> =
        moshi.adapter(SubscriptionsAll::class.java, emptySet(), "subscription")

    private val subscriptionsAllAdapter: JsonAdapter<SubscriptionsAll> =
        moshi.adapter(SubscriptionsAll::class.java, emptySet(), "plans")

    private val nullableWarningAdapter: JsonAdapter<BaseResponseWithWarning.Warning?> =
        moshi.adapter(BaseResponseWithWarning.Warning::class.java, emptySet(), "warning")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
        moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<CartContentForCheckoutResponse>? = null

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(")
        append("CartContentForCheckoutResponse")
        append(')')
    }

    /**
     * Required values given as JSON null fail with unexpectedNull at the moment they are read,
     * while required values that never appear fail with missingProperty after the loop. Optional
     * values simply stay null. Example: {"price":null} throws inside the price branch before any
     * other key is examined.
     */
    override fun fromJson(reader: JsonReader): CartContentForCheckoutResponse {
        var items: List<CartContentForCheckoutResponse.Item>? = null
        var price: BigDecimal? = null
        var subtotalPrice: BigDecimal? = null
        var totalPrice: BigDecimal? = null
        var discount: BigDecimal? = null
        var spinAndWinDiscount: BigDecimal? = null
        var premiumDiscount: BigDecimal? = null
        var flashSaleDiscount: BigDecimal? = null
        var deliveryPrice: BigDecimal? = null
        var maxAvailableBonuses: Int? = null
        var bonusesConversionRate: String? = null
        var coffeeStickersCount: Int? = null
        var handlingFeePrice: BigDecimal? = null
        var subscription: SubscriptionsAll? = null
        var plans: SubscriptionsAll? = null
        var warning: BaseResponseWithWarning.Warning? = null
        var warningSet = false
        var error: BaseResponse.Error? = null
        var errorSet = false
        // This is a bit mask of constructor parameters that still need their default, starting
        // with every bit set. Only bit 5 (value 32, spinAndWinDiscount, the sixth parameter) is
        // ever cleared, so after reading mask0 is either -1 or -1 and -33 = -33.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and the value of an unknown key are consumed so the reader
                    // stays positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // filterNotNull drops null elements inside the list instead of failing, but a
                    // null or absent collection is still an error.
                    items = listOfItemAdapter.fromJson(reader)?.filterNotNull()
                        ?: throw unexpectedNull("items_", "collection", reader)
                }
                1 -> {
                    price = bigDecimalAdapter.fromJson(reader)
                        ?: throw unexpectedNull("price", "price", reader)
                }
                2 -> {
                    subtotalPrice = bigDecimalAdapter.fromJson(reader)
                        ?: throw unexpectedNull("subtotalPrice_", "subtotal_price", reader)
                }
                3 -> {
                    totalPrice = bigDecimalAdapter.fromJson(reader)
                        ?: throw unexpectedNull("totalPrice", "total_price", reader)
                }
                4 -> {
                    discount = bigDecimalAdapter.fromJson(reader)
                        ?: throw unexpectedNull("discount", "discount", reader)
                }
                5 -> {
                    spinAndWinDiscount = nullableBigDecimalAdapter.fromJson(reader)
                    // Clearing bit 5 marks the defaulted parameter as supplied
                    mask0 = mask0 and -33
                }
                6 -> {
                    // premium_discount and flash_sale_discount do not touch mask0; when absent
                    // they stay null and are passed as null.
                    premiumDiscount = nullableBigDecimalAdapter.fromJson(reader)
                }
                7 -> {
                    flashSaleDiscount = nullableBigDecimalAdapter.fromJson(reader)
                }
                8 -> {
                    deliveryPrice = bigDecimalAdapter.fromJson(reader)
                        ?: throw unexpectedNull("deliveryPrice", "shipping_cost", reader)
                }
                9 -> {
                    maxAvailableBonuses = nullableIntAdapter.fromJson(reader)
                }
                10 -> {
                    bonusesConversionRate = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "bonusesConversionRate",
                            "bonuses_convertation_rate",
                            reader
                        )
                }
                11 -> {
                    // The local is boxed only so that absence can be detected; a JSON null here
                    // still throws immediately.
                    coffeeStickersCount = intAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "coffeeStickersCount",
                            "coffee_points_count",
                            reader
                        )
                }
                12 -> {
                    handlingFeePrice = nullableBigDecimalAdapter.fromJson(reader)
                }
                13 -> {
                    subscription = nullableSubscriptionsAllAdapter.fromJson(reader)
                }
                14 -> {
                    plans = subscriptionsAllAdapter.fromJson(reader)
                        ?: throw unexpectedNull("plans", "subscription_plans", reader)
                }
                15 -> {
                    // warningSet records that the key appeared even with a JSON null, so a present
                    // null overwrites the property after construction while an absent key leaves
                    // it alone.
                    warning = nullableWarningAdapter.fromJson(reader)
                    warningSet = true
                }
                16 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    errorSet = true
                }
                else -> {}
            }
        }
        reader.endObject()

        // A value of -33 means snw_discount was read, so every parameter has a value and the
        // primary constructor is called directly without reflection.
        val result = if (mask0 == -33) {
            when {
                // Required properties are checked in constructor order, so when several are
                // missing only the first in that order is reported.
                items == null -> throw missingProperty("items_", "collection", reader)
                price == null -> throw missingProperty("price", "price", reader)
                subtotalPrice == null -> throw missingProperty(
                    "subtotalPrice_",
                    "subtotal_price",
                    reader
                )
                totalPrice == null -> throw missingProperty("totalPrice", "total_price", reader)
                discount == null -> throw missingProperty("discount", "discount", reader)
                deliveryPrice == null -> throw missingProperty(
                    "deliveryPrice",
                    "shipping_cost",
                    reader
                )
                bonusesConversionRate == null -> throw missingProperty(
                    "bonusesConversionRate",
                    "bonuses_convertation_rate",
                    reader
                )
                coffeeStickersCount == null -> throw missingProperty(
                    "coffeeStickersCount",
                    "coffee_points_count",
                    reader
                )
                plans == null -> throw missingProperty(
                    "plans",
                    "subscription_plans",
                    reader
                )
                else -> CartContentForCheckoutResponse(
                    items,
                    price,
                    subtotalPrice,
                    totalPrice,
                    discount,
                    spinAndWinDiscount,
                    premiumDiscount,
                    flashSaleDiscount,
                    deliveryPrice,
                    maxAvailableBonuses,
                    bonusesConversionRate,
                    coffeeStickersCount,
                    handlingFeePrice,
                    subscription,
                    plans
                )
            }
        } else {
            // The parameter types must match the defaults constructor exactly: the fifteen
            // declared parameters, then an int mask, then the DefaultConstructorMarker. The
            // primitive int for coffeeStickersCount and the boxed Integer for maxAvailableBonuses
            // mirror their nullability.
            val localConstructor = constructorRef ?: CartContentForCheckoutResponse::class.java
                .getDeclaredConstructor(
                    List::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    BigDecimal::class.java,
                    SubscriptionsAll::class.java,
                    SubscriptionsAll::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }

            when {
                // These are the same required checks as the direct branch, kept before newInstance
                // so that absence is reported with the JSON key before the reflective call is
                // made.
                items == null -> throw missingProperty("items_", "collection", reader)
                price == null -> throw missingProperty("price", "price", reader)
                subtotalPrice == null -> throw missingProperty(
                    "subtotalPrice_",
                    "subtotal_price",
                    reader
                )
                totalPrice == null -> throw missingProperty("totalPrice", "total_price", reader)
                discount == null -> throw missingProperty("discount", "discount", reader)
                deliveryPrice == null -> throw missingProperty(
                    "deliveryPrice",
                    "shipping_cost",
                    reader
                )
                bonusesConversionRate == null -> throw missingProperty(
                    "bonusesConversionRate",
                    "bonuses_convertation_rate",
                    reader
                )
                coffeeStickersCount == null -> throw missingProperty(
                    "coffeeStickersCount",
                    "coffee_points_count",
                    reader
                )
                plans == null -> throw missingProperty(
                    "plans",
                    "subscription_plans",
                    reader
                )
            }

            // mask0 is -1 here, which tells the constructor to apply the default for
            // spinAndWinDiscount and ignore the null passed in its slot. The trailing null fills
            // the marker parameter.
            localConstructor.newInstance(
                items,
                price,
                subtotalPrice,
                totalPrice,
                discount,
                spinAndWinDiscount,
                premiumDiscount,
                flashSaleDiscount,
                deliveryPrice,
                maxAvailableBonuses,
                bonusesConversionRate,
                coffeeStickersCount,
                handlingFeePrice,
                subscription,
                plans,
                mask0,
                null
            )
        }
        // These are assigned after construction because warning and error are not constructor
        // parameters. Skipping the assignment when the key was absent keeps whatever value the
        // object already holds.
        if (warningSet) {
            result.warning = warning
        }
        if (errorSet) {
            result.error = error
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value: CartContentForCheckoutResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key is written, including optional ones holding null; whether a null actually
        // appears in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("collection")
        listOfItemAdapter.toJson(writer, value.items_)
        writer.name("price")
        bigDecimalAdapter.toJson(writer, value.price)
        writer.name("subtotal_price")
        bigDecimalAdapter.toJson(writer, value.subtotalPrice_)
        writer.name("total_price")
        bigDecimalAdapter.toJson(writer, value.totalPrice)
        writer.name("discount")
        bigDecimalAdapter.toJson(writer, value.discount)
        writer.name("snw_discount")
        nullableBigDecimalAdapter.toJson(writer, value.spinAndWinDiscount)
        writer.name("premium_discount")
        nullableBigDecimalAdapter.toJson(writer, value.premiumDiscount)
        writer.name("flash_sale_discount")
        nullableBigDecimalAdapter.toJson(writer, value.flashSaleDiscount)
        writer.name("shipping_cost")
        bigDecimalAdapter.toJson(writer, value.deliveryPrice)
        writer.name("max_available_bonuses")
        nullableIntAdapter.toJson(writer, value.maxAvailableBonuses)
        writer.name("bonuses_convertation_rate")
        stringAdapter.toJson(writer, value.bonusesConversionRate)
        writer.name("coffee_points_count")
        intAdapter.toJson(writer, value.coffeeStickersCount)
        writer.name("handling_fee_amount")
        nullableBigDecimalAdapter.toJson(writer, value.handlingFeePrice)
        writer.name("subscriptions")
        nullableSubscriptionsAllAdapter.toJson(writer, value.subscription)
        writer.name("subscription_plans")
        subscriptionsAllAdapter.toJson(writer, value.plans)
        writer.name("warning")
        nullableWarningAdapter.toJson(writer, value.warning)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
