/*
 * Parses a suggestion object with four required keys into GeoSuggest and writes it back in the
 * same key order. The nested address is delegated to the adapter Moshi supplies for
 * GeoSuggestAddress. Unlike the address fields, every field here is mandatory. An explicit JSON
 * null fails inside the read loop, and an absent key fails after the object closes.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeoSuggestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeoSuggest>() {
    /**
     * Indices 0 to 3 select the cases in fromJson, in this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("display_name", "category", "type", "address")
    /**
     * Shared by display_name, category and type; it produces non-null String values only.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "displayName_")
    /**
     * Reads the whole nested address object in one call.
     */
    private val geoSuggestAddressAdapter: JsonAdapter<GeoSuggestAddress> =
        moshi.adapter(GeoSuggestAddress::class.java, emptySet(), "address")

    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(").append("GeoSuggest").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): GeoSuggest {
        var displayName_: String? = null
        var category: String? = null
        var type: String? = null
        var address: GeoSuggestAddress? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped together with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    displayName_ = stringAdapter.fromJson(reader)
                    // A present-but-null key fails at once, with an error naming both the Kotlin
                    // property and the JSON key.
                    if (displayName_ == null) {
                        throw Util.unexpectedNull("displayName_", "display_name", reader)
                    }
                }
                1 -> {
                    category = stringAdapter.fromJson(reader)
                    if (category == null) {
                        throw Util.unexpectedNull("category", "category", reader)
                    }
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                3 -> {
                    // The nested adapter consumes the entire address object before this loop
                    // continues.
                    address = geoSuggestAddressAdapter.fromJson(reader)
                    if (address == null) {
                        throw Util.unexpectedNull("address", "address", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Checks run in field order, so if both category and type are missing, the error names
        // category.
        if (displayName_ == null) {
            throw Util.missingProperty("displayName_", "display_name", reader)
        }
        if (category == null) {
            throw Util.missingProperty("category", "category", reader)
        }
        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        if (address == null) {
            throw Util.missingProperty("address", "address", reader)
        }
        // Arguments are passed by position, so their order must follow GeoSuggest's constructor.
        return GeoSuggest(displayName_, category, type, address)
    }

    override fun toJson(writer: JsonWriter, suggest: GeoSuggest?) {
        if (suggest == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("display_name")
        stringAdapter.toJson(writer, suggest.displayName_)
        writer.name("category")
        stringAdapter.toJson(writer, suggest.category)
        writer.name("type")
        stringAdapter.toJson(writer, suggest.type)
        writer.name("address")
        // The address is written through its own adapter, so its fields and null handling come
        // from there.
        geoSuggestAddressAdapter.toJson(writer, suggest.address)
        writer.endObject()
    }
}
