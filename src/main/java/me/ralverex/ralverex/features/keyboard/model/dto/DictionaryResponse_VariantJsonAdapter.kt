/*
 * Reads and writes DictionaryResponse.Variant as a JSON object with the keys "keywords", "name"
 * and "id". Each value has its own Moshi adapter, created once in the constructor. fromJson
 * collects the three values into nullable locals in any key order and skips unknown keys. After
 * endObject it requires all three. toJson writes them in the fixed order keywords, name, id.
 */
package me.ralverex.ralverex.features.keyboard.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DictionaryResponse_VariantJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DictionaryResponse.Variant>() {
    /**
     * These are the indices selectName returns: 0 is keywords, 1 is name and 2 is id; -1 means an
     * unknown key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("keywords", "name", "id")

    private val listOfListOfStringAdapter: JsonAdapter<List<List<String>>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Types.newParameterizedType(List::class.java, String::class.java)), emptySet(),
                "keywords")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "id")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("DictionaryResponse.Variant").append(')')
    }

    override fun fromJson(reader: JsonReader): DictionaryResponse.Variant {
        var keywords: List<List<String>>? = null
        var name: String? = null
        var id: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // filterNotNull removes only null inner lists, and strings inside an inner list
                // are not filtered here; a JSON null for the whole value throws.
                0 -> keywords = listOfListOfStringAdapter.fromJson(reader)?.filterNotNull() ?:
                        throw Util.unexpectedNull("keywords", "keywords", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                // A JSON null id throws here rather than becoming zero.
                2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If any of the three keys is absent, a missing-property error is thrown, so a partly
        // filled variant is never returned.
        return DictionaryResponse.Variant(
            keywords = keywords ?: throw Util.missingProperty("keywords", "keywords", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    /**
     * Unlike fromJson, this side does no null filtering; the lists are written exactly as held.
     */
    override fun toJson(writer: JsonWriter, value_: DictionaryResponse.Variant?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("keywords")
        listOfListOfStringAdapter.toJson(writer, value_.keywords)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
