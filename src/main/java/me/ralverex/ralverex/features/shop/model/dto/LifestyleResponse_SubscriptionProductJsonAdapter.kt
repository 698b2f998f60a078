/*
 * Reads and writes LifestyleResponse.SubscriptionProduct, which maps no JSON fields at all.
 * Reading consumes any object and discards all of its members, and writing always emits an empty
 * object.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class LifestyleResponse_SubscriptionProductJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LifestyleResponse.SubscriptionProduct>() {
  /**
   * With no names registered, selectName returns -1 for every key, so each name and value is
   * skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  /**
   * The capacity 59 is 21 for the prefix, plus 37 for the type name, plus 1.
   */
  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("LifestyleResponse.SubscriptionProduct")
      .append(')') }

  override fun fromJson(reader: JsonReader): LifestyleResponse.SubscriptionProduct {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LifestyleResponse.SubscriptionProduct(
    )
  }

  override fun toJson(writer: JsonWriter, value: LifestyleResponse.SubscriptionProduct?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.endObject()
  }
}
