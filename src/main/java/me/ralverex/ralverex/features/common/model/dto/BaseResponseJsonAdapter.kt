/*
 * Converts BaseResponse to and from a JSON object whose only recognised key is error. Any other
 * key is skipped with its value, so wider reply objects can still be read as this base type.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BaseResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
      moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

  override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("BaseResponse").append(')')
        }

  /**
   * The object is built with no arguments, and error is assigned only when the key was present. An
   * explicit null error is still assigned. An object with no error key yields a BaseResponse with
   * the constructor's default.
   */
  override fun fromJson(reader: JsonReader): BaseResponse {
    var error: BaseResponse.Error? = null
    var errorSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          error = nullableErrorAdapter.fromJson(reader)
          errorSet = true
        }
      }
    }
    reader.endObject()
    val result = BaseResponse(
    )
    if (errorSet) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: BaseResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The error name is always written. A null error is passed to the error adapter as a null
    // value.
    writer.beginObject()
    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
