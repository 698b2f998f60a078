/*
 * Converts the unpaid-subscription object to and from a JSON object with the keys subscription_id
 * and payment_method. Each value goes through an adapter obtained from the shared Moshi instance.
 * fromJson accepts the fields in any order and skips unknown keys, then builds the object only
 * after the JSON object is closed. toJson writes both keys in a fixed order.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WeeklyDropProductsResponse_UnpaidSubscriptionJsonAdapter(moshi: Moshi) : JsonAdapter<WeeklyDropProductsResponse.UnpaidSubscription>() {
  /**
   * The index order here drives the branches in fromJson: 0 is subscription_id and 1 is
   * payment_method.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("subscription_id", "payment_method")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "subscriptionId")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "paymentMethod")

  override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("WeeklyDropProductsResponse.UnpaidSubscription").append(')') }

  override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse.UnpaidSubscription {
    var subscriptionId: Long? = null
    var paymentMethod: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for subscription_id fails at once through unexpectedNull instead
        // of leaving the field unset.
        0 -> subscriptionId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("subscriptionId", "subscription_id", reader)
        // payment_method may be absent or null, and in both cases the property stays null.
        1 -> paymentMethod = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing subscription_id is caught only here, after the whole object has been read; for
    // example, {"payment_method":"card"} throws missingProperty.
    return WeeklyDropProductsResponse.UnpaidSubscription(
        subscriptionId = subscriptionId ?: throw Util.missingProperty("subscriptionId", "subscription_id", reader),
        paymentMethod = paymentMethod
    )
  }

  override fun toJson(writer: JsonWriter, value: WeeklyDropProductsResponse.UnpaidSubscription?) {
    // A null value is rejected, so callers that need to write null must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("subscription_id")
    longAdapter.toJson(writer, value.subscriptionId)
    writer.name("payment_method")
    nullableStringAdapter.toJson(writer, value.paymentMethod)
    writer.endObject()
  }
}
