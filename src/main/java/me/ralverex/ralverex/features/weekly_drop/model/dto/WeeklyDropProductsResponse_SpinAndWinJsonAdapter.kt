/*
 * Reads and writes the SpinAndWin section as a JSON object with two optional timer-expiry
 * timestamps and a required category id. Both timer keys share one nullable
 * DateYYYYMMDDTHHMMSS_SSSZ adapter, and the primitive Long adapter handles "category_id". fromJson
 * leaves a timer null when its key is missing or null, but throws for a null or missing
 * "category_id". toJson writes all three keys in the order of the options table.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class WeeklyDropProductsResponse_SpinAndWinJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WeeklyDropProductsResponse.SpinAndWin>() {
  /**
   * The JSON keys begin with digits and are matched as literal strings; indexes 0, 1 and 2 map
   * them to tenMinutesTimerExpired, fourHoursTimerExpired and categoryId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("10m_timer_expired",
      "4h_timer_expired", "category_id")

  /**
   * Only "tenMinutesTimerExpired" is given as the name, but this same adapter instance also reads
   * and writes fourHoursTimerExpired.
   */
  private val nullableDateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ?> =
      moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(), "tenMinutesTimerExpired")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "categoryId")

  override fun toString(): String = "GeneratedJsonAdapter(" +
      "WeeklyDropProductsResponse.SpinAndWin" + ")"

  override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse.SpinAndWin {
    var tenMinutesTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ? = null
    var fourHoursTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ? = null
    var categoryId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null result is stored as it is, so a JSON null and an absent key both end as a null
        // timer.
        0 -> tenMinutesTimerExpired =
            nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
        1 -> fourHoursTimerExpired =
            nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
        // Example: {"category_id": 7} with no timer keys yields SpinAndWin(null, null, 7), while
        // {"category_id": null} throws here.
        2 -> categoryId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId",
            "category_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WeeklyDropProductsResponse.SpinAndWin(
        tenMinutesTimerExpired = tenMinutesTimerExpired,
        fourHoursTimerExpired = fourHoursTimerExpired,
        categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WeeklyDropProductsResponse.SpinAndWin?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("10m_timer_expired")
    // A null timer is still passed to the adapter under its key; the adapter decides what a null
    // value writes.
    nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.tenMinutesTimerExpired)
    writer.name("4h_timer_expired")
    nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.fourHoursTimerExpired)
    writer.name("category_id")
    longAdapter.toJson(writer, value_.categoryId)
    writer.endObject()
  }
}
