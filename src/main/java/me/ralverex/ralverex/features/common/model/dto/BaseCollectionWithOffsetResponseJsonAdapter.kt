/*
 * Converts BaseCollectionWithOffsetResponse to and from a JSON object with the keys offset, limit,
 * next and error. Reading makes one pass over the object and keeps each value in a local. The
 * object is built only after the closing brace, so a missing required key can be reported. error
 * is assigned afterwards because it is a mutable property, not a constructor argument. Writing
 * always emits all four names in a fixed order.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BaseCollectionWithOffsetResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<BaseCollectionWithOffsetResponse>() {
  /**
   * selectName returns a key's position in this table, so this order must match the branch numbers
   * in fromJson; reordering it would send values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("offset", "limit", "next",
      "error")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "offset")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "next")

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
      moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

  /**
   * The capacity 54 is the exact length of the result: 21 for the prefix, 32 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(54) {
            append("GeneratedJsonAdapter(").append("BaseCollectionWithOffsetResponse").append(')')
        }

  override fun fromJson(reader: JsonReader): BaseCollectionWithOffsetResponse {
    var offset: Int? = null
    var limit: Int? = null
    var next: Boolean? = null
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
          // A key that is present with a JSON null fails here as an unexpected null. An absent key
          // fails later as a missing property.
          offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "offset",
              reader)
        }
        1 -> {
          limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit",
              reader)
        }
        2 -> {
          next = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("next", "next",
              reader)
        }
        3 -> {
          error = nullableErrorAdapter.fromJson(reader)
          // errorSet tells an absent key, which leaves the constructor's value untouched, apart
          // from an explicit null, which is assigned.
          errorSet = true
        }
      }
    }
    reader.endObject()
    val result = BaseCollectionWithOffsetResponse(
        offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
        limit = limit ?: throw Util.missingProperty("limit", "limit", reader),
        next = next ?: throw Util.missingProperty("next", "next", reader)
    )
    if (errorSet) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: BaseCollectionWithOffsetResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("offset")
    intAdapter.toJson(writer, value_.offset)

    writer.name("limit")
    intAdapter.toJson(writer, value_.limit)

    writer.name("next")
    booleanAdapter.toJson(writer, value_.next)

    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)

    writer.endObject()
  }
}
