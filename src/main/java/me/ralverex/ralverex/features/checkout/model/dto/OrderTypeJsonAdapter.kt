/*
 * Reads and writes OrderType as a JSON object with the keys id, products, premium_discount and
 * error. fromJson streams the object's names and passes each value to a field adapter that Moshi
 * supplied once, in the constructor. It builds OrderType only after endObject and then copies
 * error into the inherited field. toJson writes the same four keys in a fixed order.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.math.BigDecimal
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class OrderTypeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderType>() {
    /**
     * selectName returns each name's position in this list, so the when branches 0 to 3 depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "products",
            "premium_discount",
            "error")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "id")

    private val listOfProductAdapter: JsonAdapter<List<OrderType.Product>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, OrderType.Product::class.java),
            emptySet(), "products")

    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
            moshi.adapter(BigDecimal::class.java, emptySet(), "premiumDiscount")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
            moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): OrderType {
        var id: Long? = null
        var products: List<OrderType.Product>? = null
        var premiumDiscount: BigDecimal? = null
        var error: BaseResponse.Error? = null
        // Records whether the error key appeared at all, so an explicit null can be told apart
        // from an absent key.
        var error_isSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // A JSON null for id or products throws the exception from Util.unexpectedNull
                // rather than being stored.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                1 -> products = listOfProductAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("products", "products", reader)

                // Both null and an absent premium_discount leave premiumDiscount null.
                2 -> premiumDiscount = nullableBigDecimalAdapter.fromJson(reader)

                3 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    error_isSet = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing id or products throws the exception from Util.missingProperty, after the whole
        // object has been consumed.
        return OrderType(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                products = products ?: throw Util.missingProperty("products", "products", reader)
               ,
                premiumDiscount = premiumDiscount
        ).also {
            // When the error key was absent, whatever value BaseResponse gives error is left
            // untouched.
            if (error_isSet) {
                it.error = error
            }
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: OrderType?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("products")
        listOfProductAdapter.toJson(writer, value_.products)
        writer.name("premium_discount")
        nullableBigDecimalAdapter.toJson(writer, value_.premiumDiscount)
        // error and premium_discount are written even when null, so their adapters and the writer
        // decide how null is emitted.
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    /**
     * The capacity 31 is the exact length: 21 characters of the prefix, 9 of OrderType and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("OrderType").append(')')
    }
}
