/*
 * Converts CategoriesResponseOld to and from a JSON object with a collection array of CategoryOld
 * and an optional error. Reading strips null array entries, fails if the array is null or missing,
 * and copies error onto the result only when that key was read.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

// Code-generated JsonAdapter for CategoriesResponseOld
class CategoriesResponseOldJsonAdapter(moshi: Moshi) : JsonAdapter<CategoriesResponseOld>() {
  private val options: JsonReader.Options = JsonReader.Options.of("collection", "error")

  /**
   * The element type CategoryOld is taken from the parameterized List type, so element parsing
   * uses the adapter Moshi holds for CategoryOld.
   */
  private val listOfCategoryOldAdapter: JsonAdapter<List<CategoryOld>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryOld::class.java),
      emptySet(), "categories")

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java,
      emptySet(), "error")

  /**
   * 43 characters: the 21-character prefix, 21 for CategoriesResponseOld and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("CategoriesResponseOld").append(')')
    }

  override fun fromJson(reader: JsonReader): CategoriesResponseOld {
    var categories: List<CategoryOld>? = null
    var error: BaseResponse.Error? = null
    // Marks that the error key was read, even with a null value; without the key, the error the
    // constructor gave the object is kept.
    var error_isSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // filterNotNull turns [a, null] into a one-element list. A null array fails here with
        // unexpectedNull; an absent one fails below with missingProperty.
        0 -> categories = listOfCategoryOldAdapter.fromJson(reader)?.filterNotNull() ?: throw Util.unexpectedNull(
            "categories", "collection", reader)
        1 -> {
          error = nullableErrorAdapter.fromJson(reader)
          error_isSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = CategoriesResponseOld(
        categories = categories ?: throw Util.missingProperty("categories", "collection", reader)
        )
    if (error_isSet) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: CategoriesResponseOld?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("collection")
    // Serialization writes the list unchanged and always writes the error key after it.
    listOfCategoryOldAdapter.toJson(writer, value_.categories)
    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
