/*
 * Converts DeeplinkAttributesResponse to and from JSON with the keys "attributes" and "error". The
 * required attributes map is passed to the constructor. The inherited error field is set
 * afterwards, and only if its key appeared. toJson writes both keys.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeeplinkAttributesResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeeplinkAttributesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("attributes", "error")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "attributes")

  /**
   * This adapter is nullable, so a JSON null under "error" is kept as null rather than rejected.
   */
  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("DeeplinkAttributesResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): DeeplinkAttributesResponse {
    var attributes: Map<String, String>?
    attributes = null
    var error: BaseResponse.Error?
    error = null
    // This flag records whether the "error" key appeared at all, even when its value was null.
    var error_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // attributes is required: a JSON null throws here, and an absent key throws after the
        // loop.
        0 -> attributes = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attributes", "attributes", reader)
        1 -> {
          error = nullableErrorAdapter.fromJson(reader)
          error_set = true
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = DeeplinkAttributesResponse(
        attributes = attributes ?: throw Util.missingProperty("attributes", "attributes", reader)
        )
    // Because of this check, an absent key leaves error with whatever value BaseResponse gives it,
    // while an explicit null overwrites it with null.
    if (error_set) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value: DeeplinkAttributesResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attributes")
    mapOfStringStringAdapter.toJson(writer, value.attributes)
    writer.name("error")
    // The error key is always written, and null is passed through when no error is set.
    nullableErrorAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
