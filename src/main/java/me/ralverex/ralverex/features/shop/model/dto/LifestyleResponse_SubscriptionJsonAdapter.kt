/*
 * Converts LifestyleResponse.Subscription to and from a JSON object holding a string "url" and a
 * numeric "id" through Moshi. fromJson collects each recognised field into a nullable local and
 * builds the object only after the whole object has been read. toJson always writes both fields,
 * url first.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class LifestyleResponse_SubscriptionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LifestyleResponse.Subscription>() {
  /**
   * The order of the names sets the indexes that selectName returns: 0 for "url" and 1 for "id",
   * which the branches in fromJson depend on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * The capacity 52 is the exact length of the result: 21 characters of prefix, 30 of type name
   * and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("LifestyleResponse.Subscription").append(')') }

  override fun fromJson(reader: JsonReader): LifestyleResponse.Subscription {
    var url: String? = null
    var id: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws at once rather than counting as absent; if a key repeats,
        // the last value read wins.
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        1 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared only fails here, after endObject, so unknown keys have already
    // been skipped.
    return LifestyleResponse.Subscription(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: LifestyleResponse.Subscription?) {
    // A null value is rejected, so callers that need nulls must use the nullSafe wrapper.
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
