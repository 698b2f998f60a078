/*
 * Converts BaseCollectionWithPageResponse to and from JSON, mapping the snake_case keys per_page
 * and is_last_page to perPage and isLastPage. fromJson collects values into nullable locals while
 * scanning keys in any order. It then calls the constructor, which fails if a required key never
 * appeared. error is set afterwards only if its key was read. toJson writes the same JSON names
 * back in a fixed order, so a read followed by a write keeps the key spelling.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BaseCollectionWithPageResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<BaseCollectionWithPageResponse>() {
  /**
   * The branch numbers in fromJson are positions in this table: page 0, per_page 1, is_last_page
   * 2, error 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page", "per_page", "is_last_page",
      "error")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "page")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isLastPage")

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
      moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

  /**
   * The capacity 52 equals 21 prefix characters, plus 30 for the class name, plus 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("BaseCollectionWithPageResponse").append(')')
        }

  override fun fromJson(reader: JsonReader): BaseCollectionWithPageResponse {
    var page: Int? = null
    var perPage: Int? = null
    var isLastPage: Boolean? = null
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
          page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
        }
        1 -> {
          // Each failure is given both the Kotlin property name and the JSON key, so its message
          // can name both, for example perPage and per_page.
          perPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("perPage", "per_page",
              reader)
        }
        2 -> {
          isLastPage = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isLastPage", "is_last_page", reader)
        }
        3 -> {
          error = nullableErrorAdapter.fromJson(reader)
          errorSet = true
        }
      }
    }
    reader.endObject()
    // Required values are checked only here, after the whole object has been consumed. A missing
    // is_last_page is therefore reported even when it was the last key expected.
    val result = BaseCollectionWithPageResponse(
        page = page ?: throw Util.missingProperty("page", "page", reader),
        perPage = perPage ?: throw Util.missingProperty("perPage", "per_page", reader),
        isLastPage = isLastPage ?: throw Util.missingProperty("isLastPage", "is_last_page", reader)
    )
    // Only a key that was seen overwrites error, including with an explicit null.
    if (errorSet) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: BaseCollectionWithPageResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page")
    intAdapter.toJson(writer, value_.page)

    writer.name("per_page")
    intAdapter.toJson(writer, value_.perPage)

    writer.name("is_last_page")
    booleanAdapter.toJson(writer, value_.isLastPage)

    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)

    writer.endObject()
  }
}
