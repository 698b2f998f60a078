/*
 * Converts BaseResponse.Error.Field, the value type of the fields maps in Error and Warning, to
 * and from a JSON object that holds only code and message. Both keys are read and written through
 * one shared nullable string adapter.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseResponse_Error_FieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BaseResponse.Error.Field>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  /**
   * The capacity of 46 is 21 prefix characters, 24 for the type name and one closing parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("BaseResponse.Error.Field").append(')')
    }

  override fun fromJson(reader: JsonReader): BaseResponse.Error.Field {
    var code: String? = null
    var message: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = nullableStringAdapter.fromJson(reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Given the input {"message":"bad"}, the result has message "bad" and code null.
    return BaseResponse.Error.Field(
        code = code,
        message = message
    )
  }

  override fun toJson(writer: JsonWriter, value_: BaseResponse.Error.Field?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    // The object is closed only after both names are written, always code before message.
    writer.endObject()
  }
}
