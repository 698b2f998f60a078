/*
 * Converts RegisterDeviceTokenRequest to and from a JSON object with a single required token
 * string. fromJson ignores unknown keys. It rejects a JSON null token as soon as it is read, and
 * rejects a missing token after the object ends. toJson writes only the token key and throws on a
 * null request.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterDeviceTokenRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterDeviceTokenRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  /**
   * The initial capacity equals the exact length of the label, 21 + 26 + 1 characters.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RegisterDeviceTokenRequest").append(')') }

  override fun fromJson(reader: JsonReader): RegisterDeviceTokenRequest {
    var token: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If token appears more than once, the last value wins, since each read overwrites the
        // local.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RegisterDeviceTokenRequest(
        token = token ?: throw Util.missingProperty("token", "token", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: RegisterDeviceTokenRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.endObject()
  }
}
