/*
 * Reads and writes SubscriptionUpdateRequestOld as a JSON object with four nullable keys. One Long
 * adapter serves both ids and one String adapter serves both text fields. fromJson records in a
 * bit mask which keys appeared, then builds the object either through the plain constructor or
 * through a reflective constructor that applies defaults for absent keys. That reflective
 * constructor is looked up once and cached. toJson hands every field, null or not, to its adapter.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class SubscriptionUpdateRequestOldJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubscriptionUpdateRequestOld>() {
  /**
   * This field is filled on first use. Volatile lets other threads see the cached value, and a
   * race only repeats the lookup, which yields the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<SubscriptionUpdateRequestOld>? = null

  /**
   * The indices here match the when branches below and the bit positions cleared in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "plan_id", "card_id", "card_token", "payment_intent_id")
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
      emptySet(), "subscriptionPlanId")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "cardTokenGooglePay")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("SubscriptionUpdateRequestOld").append(')')
    }

  override fun fromJson(reader: JsonReader): SubscriptionUpdateRequestOld {
    reader.beginObject()
    // Each bit still set marks a parameter that falls back to its default value.
    var mask0 = -1
    var subscriptionPlanId: Long? = null
    var cardId: Long? = null
    var cardTokenGooglePay: String? = null
    var stripePaymentIntentId: String? = null

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          subscriptionPlanId = nullableLongAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null counts as
          // supplied rather than defaulted.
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
          stripePaymentIntentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16 is all ones except the low four bits, meaning every key was present. For example,
    // starting from -1 and clearing bits 0 through 3 leaves binary ...11110000, which is -16.
    if (mask0 == -16) {
      return SubscriptionUpdateRequestOld(
          subscriptionPlanId = subscriptionPlanId,
          cardId = cardId,
          cardTokenGooglePay = cardTokenGooglePay,
          stripePaymentIntentId = stripePaymentIntentId
      )
    } else {
      // Some parameters were absent, so call the synthetic constructor that applies defaults.
      val localConstructor: Constructor<SubscriptionUpdateRequestOld> = this.constructorRef
          ?: SubscriptionUpdateRequestOld::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which parameters to default, and the final null fills the
      // marker parameter. If only plan_id was read, mask0 is -2, so the other three fields take
      // their defaults.
      return localConstructor.newInstance(
          subscriptionPlanId,
          cardId,
          cardTokenGooglePay,
          stripePaymentIntentId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: SubscriptionUpdateRequestOld?) {
    if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("plan_id")
    nullableLongAdapter.toJson(writer, value.subscriptionPlanId)
    writer.name("card_id")
    nullableLongAdapter.toJson(writer, value.cardId)
    writer.name("card_token")
    nullableStringAdapter.toJson(writer, value.cardTokenGooglePay)
    writer.name("payment_intent_id")
    nullableStringAdapter.toJson(writer, value.stripePaymentIntentId)
    writer.endObject()
  }
}
