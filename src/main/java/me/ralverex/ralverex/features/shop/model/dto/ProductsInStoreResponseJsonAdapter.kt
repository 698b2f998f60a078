/*
 * Reads and writes ProductsInStoreResponse with Moshi, taking the product list and three paging
 * values from one JSON object and requiring all four to be present and non-null. The optional
 * error object is not a constructor parameter, so it is assigned after construction and only when
 * its key appeared. Writing emits the same five keys, error included.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class ProductsInStoreResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductsInStoreResponse>() {

  /**
   * selectName returns positions in this list, so each index must match its branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "collection",
    "page",
    "per_page",
    "is_last_page",
    "error"
  )

  /**
   * A plain List<ProductInStore> adapter with no qualifier, so null elements are removed in
   * fromJson itself.
   */
  private val listOfProductInStoreAdapter: JsonAdapter<List<ProductInStore>> = moshi.adapter(
    Types.newParameterizedType(List::class.java, ProductInStore::class.java),
    emptySet(),
    "products"
  )

  /**
   * Shared by page and per_page.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(
    Int::class.javaPrimitiveType,
    emptySet(),
    "page"
  )

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
    Boolean::class.javaPrimitiveType,
    emptySet(),
    "isLastPage"
  )

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(
    BaseResponse.Error::class.java,
    emptySet(),
    "error"
  )

  override fun fromJson(reader: JsonReader): ProductsInStoreResponse {
    var products: List<ProductInStore>? = null
    var page: Int? = null
    var perPage: Int? = null
    var isLastPage: Boolean? = null
    var error: BaseResponse.Error? = null
    // Tells an absent "error" apart from "error": null. Both leave error null, but only the second
    // sets errorSet and overwrites the response's error.
    var errorSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // filterNotNull drops null entries, so a collection of [p1, null, p2] yields two
          // products; a null collection itself still fails on the next line.
          products = listOfProductInStoreAdapter.fromJson(reader)?.filterNotNull()
          if (products == null) throw Util.unexpectedNull("products", "collection", reader)
        }
        1 -> {
          page = intAdapter.fromJson(reader)
          if (page == null) throw Util.unexpectedNull("page", "page", reader)
        }
        2 -> {
          perPage = intAdapter.fromJson(reader)
          if (perPage == null) throw Util.unexpectedNull("perPage", "per_page", reader)
        }
        3 -> {
          isLastPage = booleanAdapter.fromJson(reader)
          if (isLastPage == null) throw Util.unexpectedNull("isLastPage", "is_last_page", reader)
        }
        4 -> {
          error = nullableErrorAdapter.fromJson(reader)
          errorSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProductsInStoreResponse(
      products = products ?: throw Util.missingProperty("products", "collection", reader),
      page = page ?: throw Util.missingProperty("page", "page", reader),
      perPage = perPage ?: throw Util.missingProperty("perPage", "per_page", reader),
      isLastPage = isLastPage ?: throw Util.missingProperty("isLastPage", "is_last_page",
          reader)
    ).also {
      // The error is only overwritten when it was present in the JSON
      if (errorSet) {
        // Without errorSet, the response keeps whatever error value its class initialises.
        it.error = error
      }
    }
  }

  /**
   * A null value throws. Every property is written, including error even when it is null.
   */
  override fun toJson(writer: JsonWriter, value_: ProductsInStoreResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("collection")
    listOfProductInStoreAdapter.toJson(writer, value_.products)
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

  /**
   * The capacity 45 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 23 for
   * "ProductsInStoreResponse" and 1 for ')'.
   */
  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("ProductsInStoreResponse").append(')')
  }
}
