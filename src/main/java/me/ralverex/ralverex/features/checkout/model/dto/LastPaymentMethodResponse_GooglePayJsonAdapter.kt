/*
 * Reads and writes LastPaymentMethodResponse.GooglePay as a JSON object with no fields. toJson
 * always emits an empty object, and fromJson drops every key inside the object before returning a
 * new GooglePay.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class LastPaymentMethodResponse_GooglePayJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LastPaymentMethodResponse.GooglePay>() {
  /**
   * With no names registered, selectName can only return -1, so every key falls into the skip
   * branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  /**
   * A null value throws instead of writing JSON null; callers that need nulls must wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: LastPaymentMethodResponse.GooglePay?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = buildString(57) {
    append("GeneratedJsonAdapter(").append("LastPaymentMethodResponse.GooglePay").append(')')
  }

  override fun fromJson(reader: JsonReader): LastPaymentMethodResponse.GooglePay {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LastPaymentMethodResponse.GooglePay()
  }
}
