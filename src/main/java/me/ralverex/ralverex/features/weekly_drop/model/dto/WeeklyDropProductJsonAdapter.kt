/*
 * Converts WeeklyDropProduct objects to and from JSON objects with snake_case keys through Moshi,
 * handing each property to an adapter that is resolved once in the constructor. Reading walks the
 * object's keys and maps each one through the options table to an index. It decodes the value into
 * a nullable local and builds the product only after endObject, so the key order in the input does
 * not matter. Writing emits all seventeen keys in one fixed order. An absent or null value is
 * rejected for every key except subtotal_price, image_urls and expired.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import java.math.BigDecimal

class WeeklyDropProductJsonAdapter(moshi: Moshi) : JsonAdapter<WeeklyDropProduct>() {
    /**
     * Positions in this list are the indices matched in fromJson's when, so "id" is 0 and
     * "expired" is 16; reordering or inserting a key here means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "drop_id", "name",
            "description", "merchant_id", "modification_id", "price", "subtotal_price", "total_price",
            "delivery_options", "is_claimed", "claimed_count", "image_url", "image_urls",
            "sent_gift_count", "published", "expired")
    /**
     * Shared by id, drop_id, merchant_id and modification_id; the trailing string only names a
     * property for Moshi's messages if no adapter can be found.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")
    /**
     * One instance serves name, description and image_url.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
            emptySet(), "price")
    /**
     * Same BigDecimal lookup as bigDecimalAdapter, but typed nullable so subtotal_price can hold
     * null without a check.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
            moshi.adapter(BigDecimal::class.java, emptySet(), "subtotalPrice")
    private val deliveryOptionsAdapter: JsonAdapter<WeeklyDropProduct.DeliveryOptions> =
            moshi.adapter(WeeklyDropProduct.DeliveryOptions::class.java, emptySet(), "delivery")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isClaimed")
    /**
     * Shared by claimed_count and sent_gift_count.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "claimedCount")
    /**
     * A parameterized type is needed because a plain Class object cannot carry the String element
     * type of the list.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "imageUrls")
    private val dateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ> =
            moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(), "publishedTime_")
    /**
     * Nullable twin of the date adapter above, used only for expired.
     */
    private val nullableDateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ?> =
            moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(),
                    "expiredTime_")

    /**
     * The capacity matches the result exactly: 21 characters for "GeneratedJsonAdapter(", 17 for
     * the type name and 1 for ")" make 39.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("WeeklyDropProduct").append(')')
    }

    /**
     * Every holder starts as null, so after the loop null means the key never appeared; a
     * duplicate key just overwrites its holder, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): WeeklyDropProduct {
        var idValue: Long? = null
        var dropIdValue: Long? = null
        var merchantIdValue: Long? = null
        var modificationIdValue: Long? = null
        var isClaimedValue: Boolean? = null
        var claimedCountValue: Int? = null
        var giftSentCountValue: Int? = null
        var nameValue: String? = null
        var descriptionValue: String? = null
        var priceValue: BigDecimal? = null
        var subtotalPriceValue: BigDecimal? = null
        var totalPriceValue: BigDecimal? = null
        var deliveryValue: WeeklyDropProduct.DeliveryOptions? = null
        var imageUrlValue: String? = null
        var imageUrlsValue: List<String>? = null
        var publishedTime__Value: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var expiredTime__Value: DateYYYYMMDDTHHMMSS_SSSZ? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 for a key that is not
            // listed.
            when (reader.selectName(options)) {
                 // An explicit JSON null for a required key fails at once with unexpectedNull,
                 // which names both the Kotlin property and the JSON key.
                 0 -> idValue = longAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("id", "id", reader)
                 1 -> dropIdValue = longAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("dropId", "drop_id", reader)
                 2 -> nameValue = stringAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("name", "name", reader)
                 3 -> descriptionValue = stringAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("description", "description", reader)
                 4 -> merchantIdValue = longAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("merchantId", "merchant_id", reader)
                 5 -> modificationIdValue = longAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("modificationId", "modification_id", reader)
                 6 -> priceValue = bigDecimalAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("price", "price", reader)
                 // No null check here, so subtotal_price may be null or absent and then stays null
                 // in the product.
                 7 -> subtotalPriceValue = nullableBigDecimalAdapter.fromJson(reader)
                 8 -> totalPriceValue = bigDecimalAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("totalPrice", "total_price", reader)
                 9 -> deliveryValue = deliveryOptionsAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("delivery", "delivery_options", reader)
                10 -> isClaimedValue = booleanAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("isClaimed", "is_claimed", reader)
                11 -> claimedCountValue = intAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("claimedCount", "claimed_count", reader)
                12 -> imageUrlValue = stringAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("imageUrl", "image_url", reader)
                // Like subtotal_price, image_urls may be null or missing without error.
                13 -> imageUrlsValue = nullableListOfStringAdapter.fromJson(reader)
                14 -> giftSentCountValue = intAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("giftSentCount", "sent_gift_count", reader)
                15 -> publishedTime__Value = dateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("publishedTime_", "published", reader)
                // The expired date is optional, so a null or absent value passes through as null.
                16 -> expiredTime__Value = nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key is consumed name first and then value, which keeps the reader
                    // aligned for the next hasNext call.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required keys that never appeared fail here with missingProperty; an object lacking
        // "price", for example, throws even if every other key is present.
        return WeeklyDropProduct(
                id = idValue ?: throw Util.missingProperty("id", "id", reader),
                dropId = dropIdValue ?: throw Util.missingProperty("dropId", "drop_id", reader),
                name = nameValue ?: throw Util.missingProperty("name", "name", reader),
                description = descriptionValue ?: throw Util.missingProperty("description",
                        "description", reader),
                merchantId = merchantIdValue ?: throw Util.missingProperty("merchantId",
                        "merchant_id", reader),
                modificationId = modificationIdValue ?: throw Util.missingProperty("modificationId",
                        "modification_id", reader),
                price = priceValue ?: throw Util.missingProperty("price", "price",
                        reader),
                subtotalPrice = subtotalPriceValue,
                totalPrice = totalPriceValue ?: throw Util.missingProperty("totalPrice",
                        "total_price", reader),
                delivery = deliveryValue ?: throw Util.missingProperty("delivery", "delivery_options",
                        reader),
                isClaimed = isClaimedValue ?: throw Util.missingProperty("isClaimed", "is_claimed",
                        reader),
                claimedCount = claimedCountValue ?: throw Util.missingProperty("claimedCount",
                        "claimed_count", reader),
                imageUrl = imageUrlValue ?: throw Util.missingProperty("imageUrl", "image_url",
                        reader),
                _imageUrls = imageUrlsValue,
                giftSentCount = giftSentCountValue ?: throw Util.missingProperty("giftSentCount",
                        "sent_gift_count", reader),
                publishedTime_ = publishedTime__Value ?: throw Util.missingProperty("publishedTime_",
                        "published", reader),
                expiredTime_ = expiredTime__Value
        )
    }

    /**
     * Writes every property in the same order as the options list, and passes nulls straight to
     * the nullable adapters for subtotal_price, image_urls and expired.
     */
    override fun toJson(writer: JsonWriter, value_: WeeklyDropProduct?) {
        // A null product is refused rather than written as JSON null; wrapping the adapter with
        // nullSafe() handles that case instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("drop_id")
        longAdapter.toJson(writer, value_.dropId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("merchant_id")
        longAdapter.toJson(writer, value_.merchantId)
        writer.name("modification_id")
        longAdapter.toJson(writer, value_.modificationId)
        writer.name("price")
        bigDecimalAdapter.toJson(writer, value_.price)
        writer.name("subtotal_price")
        nullableBigDecimalAdapter.toJson(writer, value_.subtotalPrice)
        writer.name("total_price")
        bigDecimalAdapter.toJson(writer, value_.totalPrice)
        writer.name("delivery_options")
        deliveryOptionsAdapter.toJson(writer, value_.delivery)
        writer.name("is_claimed")
        booleanAdapter.toJson(writer, value_.isClaimed)
        writer.name("claimed_count")
        intAdapter.toJson(writer, value_.claimedCount)
        writer.name("image_url")
        stringAdapter.toJson(writer, value_.imageUrl)
        writer.name("image_urls")
        nullableListOfStringAdapter.toJson(writer, value_.imageUrls)
        writer.name("sent_gift_count")
        intAdapter.toJson(writer, value_.giftSentCount)
        writer.name("published")
        dateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.publishedTime_)
        writer.name("expired")
        nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.expiredTime_)
        writer.endObject()
    }
}
