/*
 * Converts OrderCreateRequest to and from JSON through Moshi, using one delegate adapter per
 * Kotlin field type taken from the Moshi instance at construction. toJson writes all fourteen keys
 * in a fixed order. fromJson reads each known key into a local and records in a bitmask which keys
 * were present. When all fourteen were present it calls the constructor directly; otherwise it
 * uses the reflective defaults constructor so that absent keys take the class defaults.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class OrderCreateRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OrderCreateRequest>() {
  /**
   * The position in this list is what selectName returns, so this order must match the when
   * branches in fromJson and the bit each branch clears in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "card_id", "card_token", "delivery",
      "product_modification_id", "drop_id", "bonus_points", "voucher", "is_gift_yourself", "source_type",
      "category_id", "notification_id", "is_subscription_selected", "payment_intent_id")

  /**
   * Reused for every String? field: email, card_token, voucher, source_type and payment_intent_id.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "email")

  /**
   * Reused for card_id, product_modification_id, drop_id, category_id and notification_id.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "cardId")

  /**
   * The parameterized type is built at runtime because Map<Long, Long> with boxed arguments cannot
   * be written as a single Class literal.
   */
  private val nullableMapOfLongLongAdapter: JsonAdapter<Map<Long, Long>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Long::class.javaObjectType,
      Long::class.javaObjectType), emptySet(), "deliveryOptionsByMerchants")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "bonusPoints")

  /**
   * isForMyself is non-null, so it uses the primitive Boolean adapter rather than a nullable one.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isForMyself")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isSubscriptionSelected")

  @Volatile
  private var constructorRef: Constructor<OrderCreateRequest>? = null

  /**
   * A null value throws; callers must wrap the adapter with nullSafe() to write null.
   */
  override fun toJson(writer: JsonWriter, value_: OrderCreateRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)

    writer.name("card_id")
    nullableLongAdapter.toJson(writer, value_.cardId)

    writer.name("card_token")
    nullableStringAdapter.toJson(writer, value_.cardTokenGooglePay)

    writer.name("delivery")
    nullableMapOfLongLongAdapter.toJson(writer, value_.deliveryOptionsByMerchants)

    writer.name("product_modification_id")
    nullableLongAdapter.toJson(writer, value_.modificationId)

    writer.name("drop_id")
    nullableLongAdapter.toJson(writer, value_.dropId)

    writer.name("bonus_points")
    nullableIntAdapter.toJson(writer, value_.bonusPoints)

    writer.name("voucher")
    nullableStringAdapter.toJson(writer, value_.voucher)

    writer.name("is_gift_yourself")
    booleanAdapter.toJson(writer, value_.isForMyself)

    writer.name("source_type")
    nullableStringAdapter.toJson(writer, value_.source)

    writer.name("category_id")
    nullableLongAdapter.toJson(writer, value_.categoryId)

    writer.name("notification_id")
    nullableLongAdapter.toJson(writer, value_.pushId)

    writer.name("is_subscription_selected")
    nullableBooleanAdapter.toJson(writer, value_.isSubscriptionSelected)

    writer.name("payment_intent_id")
    nullableStringAdapter.toJson(writer, value_.paymentIntentId)

    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("OrderCreateRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): OrderCreateRequest {
    var email: String? = null
    var cardId: Long? = null
    var cardTokenGooglePay: String? = null
    var deliveryOptionsByMerchants: Map<Long, Long>? = null
    var modificationId: Long? = null
    var dropId: Long? = null
    var bonusPoints: Int? = null
    var voucher: String? = null
    // The false here is only a placeholder. If the key is absent, its mask bit stays set, and the
    // defaults constructor replaces this argument with the class default.
    var isForMyself: Boolean? = false
    var source: String? = null
    var categoryId: Long? = null
    var pushId: Long? = null
    var isSubscriptionSelected: Boolean? = null
    var paymentIntentId: String? = null
    // mask0 starts with all bits set, and the branch for key index i clears bit i. A bit still set
    // in the low fourteen means that parameter was absent. For example, if only email and card_id
    // arrive, mask0 ends as 0xfffffffc.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means a name not in options. skipName and skipValue then drop that key together with
      // its whole value, however deeply nested.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          cardId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          cardTokenGooglePay = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          deliveryOptionsByMerchants = nullableMapOfLongLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          modificationId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          dropId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          bonusPoints = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          voucher = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          // An explicit JSON null for is_gift_yourself fails with a JsonDataException naming both
          // the property and the JSON key, because the constructor parameter is non-null.
          isForMyself = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isForMyself",
              "is_gift_yourself", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          categoryId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          pushId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          isSubscriptionSelected = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          paymentIntentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
      }
    }
    reader.endObject()
    // 0xffffc000 is -1 with bits 0 through 13 cleared, which happens only when all fourteen keys
    // were read. isForMyself!! below cannot fail, because branch 8 either assigned a non-null
    // value or threw.
    if (mask0 == 0xffffc000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OrderCreateRequest(
          email = email,
          cardId = cardId,
          cardTokenGooglePay = cardTokenGooglePay,
          deliveryOptionsByMerchants = deliveryOptionsByMerchants,
          modificationId = modificationId,
          dropId = dropId,
          bonusPoints = bonusPoints,
          voucher = voucher,
          isForMyself = isForMyself!!,
          source = source,
          categoryId = categoryId,
          pushId = pushId,
          isSubscriptionSelected = isSubscriptionSelected,
          paymentIntentId = paymentIntentId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OrderCreateRequest> =
          this.constructorRef ?:
          OrderCreateRequest::class.java.getDeclaredConstructor(String::class.java, Long::class.javaObjectType,
          String::class.java, Map::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
          Boolean::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the constructor's parameter order, then mask0 so the constructor knows
      // which parameters to replace with defaults, then null for the trailing marker. The type
      // list passed to getDeclaredConstructor must stay in step with OrderCreateRequest's
      // constructor, or the lookup throws NoSuchMethodException.
      return localConstructor.newInstance(
          email,
          cardId,
          cardTokenGooglePay,
          deliveryOptionsByMerchants,
          modificationId,
          dropId,
          bonusPoints,
          voucher,
          isForMyself,
          source,
          categoryId,
          pushId,
          isSubscriptionSelected,
          paymentIntentId,
          mask0,
          null
      )
    }
  }
}
