/*
 * Converts the Settings JSON object, mapping the required country key to countryCode. The property
 * has no default, so fromJson needs no mask or reflective constructor. It reads the key, skips any
 * other keys and builds Settings directly.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfileTypeDatabaseVersion2_SettingsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileTypeDatabaseVersion2.Settings>() {
  private val options: JsonReader.Options = JsonReader.Options.of("country")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "countryCode")

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("ProfileTypeDatabaseVersion2.Settings").append(')')
   }

  override fun fromJson(reader: JsonReader): ProfileTypeDatabaseVersion2.Settings {
    reader.beginObject()
    var countryCode: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for country throws here, because countryCode is non-null.
        0 -> countryCode =
            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countryCode", "country",
            reader)
      }
    }
    reader.endObject()
    // An object that lacks country, such as {}, throws a missing-property error here.
    return ProfileTypeDatabaseVersion2.Settings(
        countryCode = countryCode ?: throw Util.missingProperty("countryCode", "country", reader)
    )
  }

  /**
   * A null value throws, so nullable Settings fields must be written through the nullSafe wrapper.
   */
  override fun toJson(writer: JsonWriter, value: ProfileTypeDatabaseVersion2.Settings?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("country")
    stringAdapter.toJson(writer, value.countryCode)
    writer.endObject()
  }
}
