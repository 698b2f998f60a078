/*
 * Converts SubscriptionCreateRequest to and from a JSON object with Moshi, mapping its sixteen
 * properties to snake_case keys. The key table in options, the when branches in fromJson and the
 * mask bits all share one index order, so a key's position, its branch number and its bit must
 * change together. fromJson gathers values into locals and records in mask0 which keys appeared.
 * When every key is present it calls the plain constructor; otherwise it looks up the defaulting
 * constructor once by reflection and caches it in constructorRef. toJson writes the keys in the
 * same order.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubscriptionCreateRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionCreateRequest>() {
    /**
     * Position in this list is the index selectName returns, so in_app is 0 and setup_intent_id is
     * 15; reordering it means renumbering the branches and mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "in_app",
        "plan_id",
        "email",
        "card_id",
        "card_token",
        "store",
        "source_type",
        "order_source_type",
        "notification_id",
        "order_id",
        "is_create_order",
        "product_modification_id",
        "drop_id",
        "use_default_address",
        "payment_intent_id",
        "setup_intent_id"
    )

    private val nullableInAppPurchaseAdapter: JsonAdapter<SubscriptionCreateRequest.InAppPurchase?>
    = moshi.adapter(
	SubscriptionCreateRequest.InAppPurchase::class.java, emptySet(),
	"inAppPurchase")
    /**
     * Each adapter is resolved once from the given Moshi and shared by every property of its type,
     * e.g. this one reads plan_id, card_id, notification_id, order_id, product_modification_id and
     * drop_id.
     */
    private val nullableLongAdapter: JsonAdapter<Long?>
    = moshi.adapter(Long::class.javaObjectType, emptySet(), "subscriptionPlanId")
    private val nullableStringAdapter: JsonAdapter<String?>
    = moshi.adapter(String::class.java, emptySet(), "email")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?>
    = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isCreateOrder")
    /**
     * Non-null Boolean adapter, used only for use_default_address, the one property here whose
     * JSON value may not be null.
     */
    private val booleanAdapter: JsonAdapter<Boolean>
    = moshi.adapter(Boolean::class.java, emptySet(), "useDefaultAddress")

    @Volatile
    private var constructorRef: Constructor<SubscriptionCreateRequest>? = null

    override fun toString(): String {
        // Capacity 47 is the exact length: 21 prefix characters, 25 for the class name and 1 for
        // the parenthesis.
        return buildString(47) {
	    append("GeneratedJsonAdapter(").append("SubscriptionCreateRequest").append(')')
	}
    }

    /**
     * Keys may arrive in any order, a repeated key overwrites the earlier value, and an absent key
     * leaves its value to the constructor's default.
     */
    override fun fromJson(reader: JsonReader): SubscriptionCreateRequest {
        reader.beginObject()
        var inAppPurchase: SubscriptionCreateRequest.InAppPurchase? = null
        var subscriptionPlanId: Long? = null
        var email: String? = null
        var cardId: Long? = null
        var cardTokenGooglePay: String? = null
        var store: String? = null
        var source: String? = null
        var orderSource: String? = null
        var pushId: Long? = null
        var orderId: Long? = null
        var isCreateOrder: Boolean? = null
        var modificationId: Long? = null
        var dropId: Long? = null
        // The value held here for an absent key is not used, because its bit 0x2000 stays set and
        // the defaulting constructor substitutes the declared default.
        var useDefaultAddress: Boolean? = false
        var stripePaymentIntentId: String? = null
        var stripeSetupIntentId: String? = null
        // Each bit cleared marks a property that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null still clears bit 0x1, so the property becomes null
                    // instead of taking its default.
                    inAppPurchase = nullableInAppPurchaseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    subscriptionPlanId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    cardId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    cardTokenGooglePay = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    store = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    orderSource = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    pushId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    orderId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    isCreateOrder = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    modificationId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    dropId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    // A null result throws before bit 0x2000 is cleared, so use_default_address:
                    // null fails the whole read rather than falling back to the default.
                    useDefaultAddress = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "useDefaultAddress", "use_default_address", reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    stripePaymentIntentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    stripeSetupIntentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                -1 -> {
                    // Keys not in options are dropped along with their values, so extra keys don't
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -65536 is -1 with its low 16 bits cleared, i.e. all sixteen keys were seen; if only
        // email was absent, bit 0x4 stays set, mask0 is -65532 and the code below runs instead.
        if (mask0 == -65536) {
            return SubscriptionCreateRequest(inAppPurchase, subscriptionPlanId, email, cardId,
                cardTokenGooglePay, store, source, orderSource, pushId, orderId, isCreateOrder,
                modificationId, dropId, useDefaultAddress!!, stripePaymentIntentId, stripeSetupIntentId
	    )
        }
        // Some properties were missing, so the constructor with default values is used
        val localConstructor: Constructor<SubscriptionCreateRequest> = this.constructorRef
            ?: SubscriptionCreateRequest::class.java.getDeclaredConstructor(
                SubscriptionCreateRequest.InAppPurchase::class.java, Long::class.javaObjectType,
                String::class.java, Long::class.javaObjectType, String::class.java, String::class.java,
                String::class.java, String::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
                Boolean::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Arguments follow the sixteen properties, then the Int mask and a null marker; each set
        // bit in mask0 makes the constructor use that parameter's default in place of the passed
        // local.
        return localConstructor.newInstance(inAppPurchase, subscriptionPlanId, email, cardId,
            cardTokenGooglePay, store, source, orderSource, pushId, orderId, isCreateOrder,
            modificationId, dropId, useDefaultAddress, stripePaymentIntentId, stripeSetupIntentId,
            mask0, null
	)
    }

    override fun toJson(writer: JsonWriter, value: SubscriptionCreateRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order; whether null values appear in the output depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("in_app")
        nullableInAppPurchaseAdapter.toJson(writer, value.inAppPurchase)
        writer.name("plan_id")
        nullableLongAdapter.toJson(writer, value.subscriptionPlanId)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("card_id")
        nullableLongAdapter.toJson(writer, value.cardId)
        writer.name("card_token")
        nullableStringAdapter.toJson(writer, value.cardTokenGooglePay)
        writer.name("store")
        nullableStringAdapter.toJson(writer, value.store)
        writer.name("source_type")
        nullableStringAdapter.toJson(writer, value.source)
        writer.name("order_source_type")
        nullableStringAdapter.toJson(writer, value.orderSource)
        writer.name("notification_id")
        nullableLongAdapter.toJson(writer, value.pushId)
        writer.name("order_id")
        nullableLongAdapter.toJson(writer, value.orderId)
        writer.name("is_create_order")
        nullableBooleanAdapter.toJson(writer, value.isCreateOrder)
        writer.name("product_modification_id")
        nullableLongAdapter.toJson(writer, value.modificationId)
        writer.name("drop_id")
        nullableLongAdapter.toJson(writer, value.dropId)
        writer.name("use_default_address")
        booleanAdapter.toJson(writer, value.useDefaultAddress)
        writer.name("payment_intent_id")
        nullableStringAdapter.toJson(writer, value.stripePaymentIntentId)
        writer.name("setup_intent_id")
        nullableStringAdapter.toJson(writer, value.stripeSetupIntentId)
        writer.endObject()
    }
}
