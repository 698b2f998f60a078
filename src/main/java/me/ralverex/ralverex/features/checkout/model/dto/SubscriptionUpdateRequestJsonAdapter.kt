/*
 * Converts SubscriptionUpdateRequest to and from a JSON object holding a single email string,
 * using a String adapter obtained from the Moshi instance. fromJson fills a local email while
 * scanning keys and builds the object only after the object ends. toJson writes that one field
 * back.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionUpdateRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubscriptionUpdateRequest>() {
  /**
   * selectName returns 0 for "email" and -1 for any other key, and the when branches below are
   * keyed on those results.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "email")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "email")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("SubscriptionUpdateRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): SubscriptionUpdateRequest {
    reader.beginObject()
    var email: String? = null

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          email = stringAdapter.fromJson(reader)
          // An explicit JSON null is rejected here. A missing key is rejected separately when the
          // object is constructed below.
          if (email == null) {
              throw Util.unexpectedNull("email", "email", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching this line with email still null means the key never appeared, so missingProperty is
    // thrown instead of building an object.
    return SubscriptionUpdateRequest(
        email = email ?: throw Util.missingProperty("email", "email", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SubscriptionUpdateRequest?) {
    if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.endObject()
  }
}
