/*
 * Converts a CoffeeCard to and from a JSON object with the keys "points" and
 * "coffee_card_category_id". fromJson reads the object in one pass, matches each key against the
 * options table and passes its value to the primitive Int or Long adapter taken from Moshi. toJson
 * writes both keys back in that fixed order. Both fields are required: a JSON null throws
 * unexpectedNull as soon as it is read, and a missing key throws missingProperty once the whole
 * object has been read.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WeeklyDropProductsResponse_CoffeeCardJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WeeklyDropProductsResponse.CoffeeCard>() {
  /**
   * The index of each name here is the branch number in fromJson, so "points" is 0 and
   * "coffee_card_category_id" is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("points",
      "coffee_card_category_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "points")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "coffeeCardCategoryId")

  override fun toString(): String = "GeneratedJsonAdapter(" + "WeeklyDropProductsResponse.CoffeeCard" +
      ")"

  override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse.CoffeeCard {
    // A local that is still null after the loop means its key never appeared; if a key appears
    // twice, the later value wins.
    var points: Int? = null
    var coffeeCardCategoryId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> points = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points", "points",
            reader)
        1 -> coffeeCardCategoryId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "coffeeCardCategoryId", "coffee_card_category_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name moves the reader to the next key, so unknown
          // fields are ignored instead of failing the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WeeklyDropProductsResponse.CoffeeCard(
        points = points ?: throw Util.missingProperty("points", "points", reader),
        coffeeCardCategoryId = coffeeCardCategoryId ?: throw
            Util.missingProperty("coffeeCardCategoryId", "coffee_card_category_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WeeklyDropProductsResponse.CoffeeCard?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("points")
    intAdapter.toJson(writer, value_.points)
    writer.name("coffee_card_category_id")
    longAdapter.toJson(writer, value_.coffeeCardCategoryId)
    writer.endObject()
  }
}
