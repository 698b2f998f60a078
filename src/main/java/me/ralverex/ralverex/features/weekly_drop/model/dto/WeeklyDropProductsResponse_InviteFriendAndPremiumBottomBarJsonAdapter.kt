/*
 * Maps an InviteFriendAndPremiumBottomBar to and from a JSON object whose only recognised key is
 * "expired". The Moshi adapter for DateYYYYMMDDTHHMMSS_SSSZ converts the timestamp. fromJson
 * ignores every other key and builds the object after endObject, and toJson writes a one-key
 * object.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class WeeklyDropProductsResponse_InviteFriendAndPremiumBottomBarJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar>() {
  private val options: JsonReader.Options = JsonReader.Options.of("expired")

  private val dateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ> =
      moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(), "expiredTime")

  override fun toString(): String = "GeneratedJsonAdapter(" +
      "WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar" + ")"

  override fun fromJson(
    reader: JsonReader
  ): WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar {
    var expiredTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // {"expired": null} fails here with unexpectedNull, while {} gets through the loop and
        // fails with missingProperty when the object is built.
        0 -> expiredTime = dateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("expiredTime", "expired", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Any other key is skipped together with its whole value, including nested objects and
          // arrays, so the loop can go on.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar(
        expiredTime = expiredTime ?: throw Util.missingProperty("expiredTime", "expired", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("expired")
    dateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.expiredTime)
    writer.endObject()
  }
}
