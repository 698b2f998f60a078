/*
 * Reads and writes CartItemAddRequest as a JSON object with the keys product_id,
 * product_modification_id and category_id. fromJson matches each key by its position in options,
 * skips unknown keys, and builds the object only after endObject. toJson writes the three keys in
 * that same order.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// Code-generated JsonAdapter for CartItemAddRequest
class CartItemAddRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CartItemAddRequest>() {
  /**
   * The key order here fixes the indices 0, 1 and 2 that selectName returns below; a key not
   * listed gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("product_id",
      "product_modification_id", "category_id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "productId")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "categoryId")

  /**
   * Capacity 40 is the exact length: 21 characters for the prefix, 18 for the class name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CartItemAddRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): CartItemAddRequest {
    // Null here means the key has not been seen yet; a repeated key overwrites the earlier value,
    // so the last one wins.
    var productId: Long? = null
    var productModificationId: Long? = null
    var categoryId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for either id fails at once with unexpectedNull, while an absent
        // key fails only at construction with missingProperty.
        0 -> productId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("productId", "product_id", reader)
        1 -> productModificationId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("productModificationId", "product_modification_id", reader)
        // category_id accepts null and may be absent; both cases leave categoryId null.
        2 -> categoryId = nullableLongAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CartItemAddRequest(
        productId = productId ?: throw Util.missingProperty("productId", "product_id", reader),
        productModificationId = productModificationId ?: throw
            Util.missingProperty("productModificationId", "product_modification_id", reader),
        categoryId = categoryId
        )
  }

  override fun toJson(writer: JsonWriter, value_: CartItemAddRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("product_id")
    longAdapter.toJson(writer, value_.productId)
    writer.name("product_modification_id")
    longAdapter.toJson(writer, value_.productModificationId)
    writer.name("category_id")
    nullableLongAdapter.toJson(writer, value_.categoryId)
    writer.endObject()
  }
}
