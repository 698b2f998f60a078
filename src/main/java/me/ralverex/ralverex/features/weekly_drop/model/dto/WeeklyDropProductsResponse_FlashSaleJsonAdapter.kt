/*
 * Reads and writes a FlashSale as a JSON object holding "expired" and "is_activated". The expiry
 * value goes to whatever adapter Moshi supplies for DateYYYYMMDDTHHMMSS_SSSZ, so its text format
 * is set there. The flag goes through the primitive Boolean adapter. Both properties are
 * mandatory: fromJson rejects a JSON null while reading and a missing key after the object ends,
 * and toJson always writes both keys.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class WeeklyDropProductsResponse_FlashSaleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WeeklyDropProductsResponse.FlashSale>() {
  private val options: JsonReader.Options = JsonReader.Options.of("expired", "is_activated")

  /**
   * The last argument names the Kotlin property, but the JSON key matched in fromJson is still
   * "expired".
   */
  private val dateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ> =
      moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(), "expiredTime")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isActivated")

  override fun toString(): String = "GeneratedJsonAdapter(" +
      "WeeklyDropProductsResponse.FlashSale" + ")"

  override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse.FlashSale {
    var expiredTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
    var isActivated: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "expired" fails here and reports both the Kotlin and the JSON name,
        // before the later missing-property check is reached.
        0 -> expiredTime = dateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("expiredTime", "expired", reader)
        1 -> isActivated = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "isActivated", "is_activated", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WeeklyDropProductsResponse.FlashSale(
        expiredTime = expiredTime ?: throw Util.missingProperty("expiredTime", "expired", reader),
        isActivated = isActivated ?: throw Util.missingProperty("isActivated", "is_activated",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WeeklyDropProductsResponse.FlashSale?) {
    // This adapter cannot write a null FlashSale, so a caller that may pass null must wrap it with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("expired")
    dateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.expiredTime)
    writer.name("is_activated")
    booleanAdapter.toJson(writer, value_.isActivated)
    writer.endObject()
  }
}
