/*
 * Reads and writes BaseResponseWithWarning.Warning as a JSON object with the keys code, message
 * and fields. Each key's value goes to one of two adapters, both fetched from Moshi once at
 * construction: a string adapter that code and message share, or a map adapter whose values are
 * BaseResponse.Error.Field.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BaseResponseWithWarning_WarningJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BaseResponseWithWarning.Warning>() {
  /**
   * The order here fixes the indexes that selectName returns, so it must match the 0, 1 and 2
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "fields")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  private val nullableMapOfStringNullableFieldAdapter:
      JsonAdapter<Map<String, BaseResponse.Error.Field?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      BaseResponse.Error.Field::class.java), emptySet(), "fields")

  /**
   * The capacity of 53 is 21 characters of prefix, 31 of type name and one closing parenthesis.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("BaseResponseWithWarning.Warning").append(')')
    }

  override fun fromJson(reader: JsonReader): BaseResponseWithWarning.Warning {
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
          // Skipping the value as well leaves the reader at the next name, so {"code":"A","x":[1]}
          // yields only code "A".
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys missing from the input stay null, and a repeated key keeps its last value.
    return BaseResponseWithWarning.Warning(
        code = code,
        message = message,
        fields = fields
    )
  }

  override fun toJson(writer: JsonWriter, value_: BaseResponseWithWarning.Warning?) {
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
