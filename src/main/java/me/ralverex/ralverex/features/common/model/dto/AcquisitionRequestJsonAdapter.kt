/*
 * Reads and writes AcquisitionRequest as a JSON object whose only known key is
 * acquisition_source_v2. Unknown keys are skipped. If the key repeats, the last value wins. An
 * explicit null throws as soon as it is read, while a missing key throws only after the object is
 * closed, because the field is still null at that point.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AcquisitionRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AcquisitionRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("acquisition_source_v2")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "acquisitionSource")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AcquisitionRequest").append(')') }

  override fun fromJson(reader: JsonReader): AcquisitionRequest {
    var acquisitionSource: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          acquisitionSource = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acquisitionSource",
              "acquisition_source_v2", reader)
        }
      }
    }
    reader.endObject()
    // The key is required because the constructor has no default, so no reflective path is needed.
    return AcquisitionRequest(
        acquisitionSource = acquisitionSource ?: throw Util.missingProperty("acquisitionSource",
            "acquisition_source_v2", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: AcquisitionRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("acquisition_source_v2")
    // The value is never null here, so it is always written as a JSON string.
    stringAdapter.toJson(writer, value.acquisitionSource)
    writer.endObject()
  }
}
