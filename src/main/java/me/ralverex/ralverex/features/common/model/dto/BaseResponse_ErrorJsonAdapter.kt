/*
 * Converts BaseResponse.Error to and from JSON with the same keys as the Warning adapter: code,
 * message and fields. It also uses the same pair of adapters, so an error object and a warning
 * object have one JSON shape. fromJson accepts the keys in any order before it builds the Error,
 * while toJson always writes them in a fixed order.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BaseResponse_ErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BaseResponse.Error>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "fields")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  /**
   * The fields map turns JSON object keys into Field values, and each Field is handled by the
   * adapter that Moshi supplies for that type.
   */
  private val nullableMapOfStringNullableFieldAdapter:
      JsonAdapter<Map<String, BaseResponse.Error.Field?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      BaseResponse.Error.Field::class.java), emptySet(), "fields")

  /**
   * The capacity of 40 is 21 prefix characters, 18 for the type name and one closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("BaseResponse.Error").append(')')
    }

  override fun fromJson(reader: JsonReader): BaseResponse.Error {
    var code: String? = null
    var message: String? = null
    var fields: Map<String, BaseResponse.Error.Field?>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = nullableStringAdapter.fromJson(reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        2 -> fields = nullableMapOfStringNullableFieldAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BaseResponse.Error(
        code = code,
        message = message,
        fields = fields
    )
  }

  override fun toJson(writer: JsonWriter, value_: BaseResponse.Error?) {
    // A null Error is rejected here rather than written as a JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("fields")
    nullableMapOfStringNullableFieldAdapter.toJson(writer, value_.fields)
    writer.endObject()
  }
}
