/*
 * Converts BaseResponseWithWarning to and from a JSON object with the optional keys warning and
 * error. Both keys map to mutable properties, so the object is built with no arguments once the
 * whole JSON object has been read. Afterwards each property is assigned only if its key appeared.
 * Unknown keys are skipped. Writing emits warning before error.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseResponseWithWarningJsonAdapter(moshi: Moshi) : JsonAdapter<BaseResponseWithWarning>() {
  /**
   * Index 0 is warning and index 1 is error. These positions must stay in step with the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("warning", "error")

  private val nullableWarningAdapter: JsonAdapter<BaseResponseWithWarning.Warning?> =
      moshi.adapter(BaseResponseWithWarning.Warning::class.java, emptySet(), "warning")

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
      moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

  /**
   * The capacity 45 is the exact result length: 21 for the prefix, 23 for the class name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("BaseResponseWithWarning").append(')')
        }

  override fun fromJson(reader: JsonReader): BaseResponseWithWarning {
    var warning: BaseResponseWithWarning.Warning? = null
    // Each property has its own flag, so a reply with only warning leaves error at its default,
    // and the reverse is also true.
    var warningSet: Boolean = false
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
          warning = nullableWarningAdapter.fromJson(reader)
          warningSet = true
        }
        1 -> {
          error = nullableErrorAdapter.fromJson(reader)
          errorSet = true
        }
      }
    }
    reader.endObject()
    val result = BaseResponseWithWarning(
    )
    // A present key is assigned even when its value is a JSON null. An absent key keeps the value
    // set by the constructor.
    if (warningSet) {
      result.warning = warning
    }
    if (errorSet) {
      result.error = error
    }
    return result
  }

  /**
   * Throws when value_ is null. Callers that may pass null must wrap this adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: BaseResponseWithWarning?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("warning")
    nullableWarningAdapter.toJson(writer, value_.warning)

    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)

    writer.endObject()
  }
}
