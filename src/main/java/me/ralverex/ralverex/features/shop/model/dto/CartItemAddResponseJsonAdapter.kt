/*
 * Converts CartItemAddResponse to and from a JSON object with a required numeric id and an
 * optional error. The id goes into the constructor, while error is assigned afterwards and only if
 * its key appeared in the input.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

// Code-generated JsonAdapter for CartItemAddResponse
class CartItemAddResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CartItemAddResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "error")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "cartItemId")

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java,
      emptySet(), "error")

  /**
   * 41 characters: the 21-character prefix, 19 for CartItemAddResponse and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CartItemAddResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): CartItemAddResponse {
    var cartItemId: Long? = null
    var error: BaseResponse.Error? = null
    // Tells an absent error key from an explicit null. Only a present key, even one holding null,
    // replaces the error value the new object was constructed with.
    var error_isSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id must be present and non-null: a null value throws unexpectedNull here, and a missing
        // key throws missingProperty when the object is built.
        0 -> cartItemId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cartItemId",
            "id", reader)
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
    val result = CartItemAddResponse(
        cartItemId = cartItemId ?: throw Util.missingProperty("cartItemId", "id", reader)
        )
    if (error_isSet) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: CartItemAddResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.cartItemId)
    // error is always written, passing null to the nullable adapter when the object has none.
    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
