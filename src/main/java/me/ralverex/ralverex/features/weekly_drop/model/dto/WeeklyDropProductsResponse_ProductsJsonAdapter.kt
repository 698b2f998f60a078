/*
 * Converts the Products section, which groups WeeklyDropProduct entries into the lists "current",
 * "previous", "next" and "weekly". Four list adapters are created once from Moshi: two for flat
 * lists and two for lists of lists. "previous" and "weekly" may be null or absent, while "current"
 * and "next" must be present and non-null. fromJson fills one local per key in a single pass and
 * checks the required ones only after endObject. toJson always writes all four keys in that order.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WeeklyDropProductsResponse_ProductsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WeeklyDropProductsResponse.Products>() {
  private val options: JsonReader.Options = JsonReader.Options.of("current", "previous", "next",
      "weekly")

  /**
   * Flat product list for "current"; fromJson rejects a null result from it.
   */
  private val listOfWeeklyDropProductAdapter: JsonAdapter<List<WeeklyDropProduct>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WeeklyDropProduct::class.java),
      emptySet(), "currentProduct")

  /**
   * This adapter and the one below share one Java type and differ only in declared Kotlin
   * nullability; the ?: throw checks in fromJson decide whether a JSON null is accepted.
   */
  private val nullableListOfListOfWeeklyDropProductAdapter:
      JsonAdapter<List<List<WeeklyDropProduct>>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(
      List::class.java, WeeklyDropProduct::class.java)), emptySet(), "previousProducts")

  private val listOfListOfWeeklyDropProductAdapter: JsonAdapter<List<List<WeeklyDropProduct>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(
      List::class.java, WeeklyDropProduct::class.java)), emptySet(), "nextProducts")

  private val nullableListOfWeeklyDropProductAdapter: JsonAdapter<List<WeeklyDropProduct>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WeeklyDropProduct::class.java),
      emptySet(), "weekly")

  override fun toString(): String = "GeneratedJsonAdapter(" +
      "WeeklyDropProductsResponse.Products" + ")"

  override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse.Products {
    var currentProduct: List<WeeklyDropProduct>? = null
    var previousProducts: List<List<WeeklyDropProduct>>? = null
    var nextProducts: List<List<WeeklyDropProduct>>? = null
    var weekly: List<WeeklyDropProduct>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> currentProduct = listOfWeeklyDropProductAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("currentProduct", "current", reader)
        // There is no null check here, so "previous": null and a missing "previous" both leave
        // previousProducts null and cannot be told apart afterwards.
        1 -> previousProducts = nullableListOfListOfWeeklyDropProductAdapter.fromJson(reader)
        2 -> nextProducts = listOfListOfWeeklyDropProductAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("nextProducts", "next", reader)
        // "weekly" follows the same rule as "previous": null or absent both give a null list.
        3 -> weekly = nullableListOfWeeklyDropProductAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"current": [], "next": []} gives empty current and next lists with
    // previousProducts and weekly null. Removing "next" makes this call throw missingProperty.
    return WeeklyDropProductsResponse.Products(
        currentProduct = currentProduct ?: throw Util.missingProperty("currentProduct", "current",
            reader),
        previousProducts = previousProducts,
        nextProducts = nextProducts ?: throw Util.missingProperty("nextProducts", "next", reader),
        weekly = weekly
    )
  }

  override fun toJson(writer: JsonWriter, value_: WeeklyDropProductsResponse.Products?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The keys are written in a fixed order that does not depend on which values are null; how a
    // null list is written is left to its adapter.
    writer.beginObject()
    writer.name("current")
    listOfWeeklyDropProductAdapter.toJson(writer, value_.currentProduct)
    writer.name("previous")
    nullableListOfListOfWeeklyDropProductAdapter.toJson(writer, value_.previousProducts)
    writer.name("next")
    listOfListOfWeeklyDropProductAdapter.toJson(writer, value_.nextProducts)
    writer.name("weekly")
    nullableListOfWeeklyDropProductAdapter.toJson(writer, value_.weekly)
    writer.endObject()
  }
}
