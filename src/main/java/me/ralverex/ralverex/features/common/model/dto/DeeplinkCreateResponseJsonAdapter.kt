/*
 * Reads and writes DeeplinkCreateResponse as a JSON object with a required link string and an
 * optional error object. The link goes through the constructor, while error is a mutable property
 * set after construction, so fromJson tracks whether the key appeared at all. toJson writes both
 * keys every time.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeeplinkCreateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DeeplinkCreateResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("link", "error")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "link")

  private val errorAdapter: JsonAdapter<BaseResponse.Error> = moshi.adapter(BaseResponse.Error::class.java, emptySet(),
      "error")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DeeplinkCreateResponse").append(')') }

  override fun fromJson(reader: JsonReader): DeeplinkCreateResponse {
    var link: String? = null
    var error: BaseResponse.Error? = null
    // Separates an absent error key from one given as JSON null, since only a key that is present
    // overwrites the property.
    var error_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link", "link",
            reader)
        1 -> {
          // Unlike link, a JSON null error is accepted and stored as null.
          error = errorAdapter.fromJson(reader)
          error_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DeeplinkCreateResponse(
        link = link ?: throw Util.missingProperty("link", "link", reader)
    ).apply {
      // When the key was absent, the property keeps whatever value the object was constructed
      // with.
      if (error_set) {
        this.error = error
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: DeeplinkCreateResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("link")
    stringAdapter.toJson(writer, value_.link)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
