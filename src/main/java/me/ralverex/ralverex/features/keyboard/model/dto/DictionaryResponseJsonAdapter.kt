/*
 * Reads and writes DictionaryResponse as a JSON object whose only known key is "collection". The
 * list itself is handled by a Moshi adapter for List<Variant> that is created once in the
 * constructor. fromJson walks the object's keys, fills dictionary, skips unknown keys and builds
 * the response only after endObject. toJson writes the same single key back.
 */
package me.ralverex.ralverex.features.keyboard.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DictionaryResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DictionaryResponse>() {
    /**
     * selectName returns index 0 for "collection" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("collection")

    private val listOfVariantAdapter: JsonAdapter<List<DictionaryResponse.Variant>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            DictionaryResponse.Variant::class.java), emptySet(), "dictionary")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("DictionaryResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): DictionaryResponse {
        var dictionary: List<DictionaryResponse.Variant>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Null elements are dropped from the list, but a JSON null for the whole list
                // throws; if the key repeats, the last value wins.
                0 -> dictionary = listOfVariantAdapter.fromJson(reader)?.filterNotNull() ?:
                        throw Util.unexpectedNull("dictionary", "collection", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "collection" key throws a missing-property error instead of giving an empty
        // list.
        return DictionaryResponse(
            dictionary = dictionary ?: throw Util.missingProperty("dictionary", "collection",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DictionaryResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("collection")
        listOfVariantAdapter.toJson(writer, value_.dictionary)
        writer.endObject()
    }
}
