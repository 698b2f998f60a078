/*
 * Converts DeeplinkCreateRequest to and from a JSON object with the keys title, description,
 * image_url and attributes. It uses one Moshi string adapter for the three text fields and a map
 * adapter for attributes. Reading fills nullable locals as keys arrive, in any order, and builds
 * the request only after the object closes, so all four keys are required and none may be JSON
 * null. Writing emits all four keys in a fixed order.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeeplinkCreateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DeeplinkCreateRequest>() {
  /**
   * The position of each name here is the branch number selectName returns in fromJson, so
   * reordering these names would route values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description",
      "image_url", "attributes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Asks Moshi for a parameterized Map<String, String> type so that the attributes adapter
   * resolves string keys and string values, not a raw Map.
   */
  private val attributesAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(),
      "attributes")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("DeeplinkCreateRequest").append(')') }

  override fun fromJson(reader: JsonReader): DeeplinkCreateRequest {
    var title: String? = null
    var description: String? = null
    var imageUrl: String? = null
    var attributes: Map<String, String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present but holds JSON null fails at once via unexpectedNull, which names
        // both the Kotlin property and the JSON key; for example, image_url: null reports
        // imageUrl.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        1 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)
        2 -> imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
            "image_url", reader)
        3 -> attributes = attributesAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("attributes", "attributes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its whole value must both be consumed before the next hasNext; skipValue
          // also skips nested objects and arrays, so extra keys of any shape are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys are detected only here, after the whole object is read, so a body lacking
    // attributes throws missingProperty even when the other three fields were valid.
    return DeeplinkCreateRequest(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "image_url", reader),
        attributes = attributes ?: throw Util.missingProperty("attributes", "attributes", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: DeeplinkCreateRequest?) {
    // A null request is rejected rather than written; to write null, a caller must wrap this
    // adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("image_url")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("attributes")
    attributesAdapter.toJson(writer, value_.attributes)
    writer.endObject()
  }
}
