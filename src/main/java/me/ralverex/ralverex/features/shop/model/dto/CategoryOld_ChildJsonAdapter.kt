/*
 * Converts CategoryOld.Child to and from a JSON object with the keys id, name and products_count,
 * all three required. fromJson accepts the keys in any order and skips unknown ones. It builds the
 * child only after endObject, so a missing key fails after the whole object has been consumed.
 * toJson writes the three keys in a fixed order.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CategoryOld_ChildJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryOld.Child>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "products_count")
    /**
     * Unlike the parent's id, this uses the primitive Long type, so a child id cannot be null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "productCount")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("CategoryOld.Child").append(')') }

    override fun fromJson(reader: JsonReader): CategoryOld.Child {
        reader.beginObject()
        var id: Long? = null
        var name: String? = null
        var productCount: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for any of the three keys fails at once, with an error naming both
                // the property and the key.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                1 -> name = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                2 -> productCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("productCount", "products_count", reader)
            }
        }
        reader.endObject()
        // A field still null here means its key never appeared; for example, {"id":5,"name":"x"}
        // fails on productCount.
        return CategoryOld.Child(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            productCount = productCount ?: throw Util.missingProperty("productCount",
                "products_count", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CategoryOld.Child?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("products_count")
        intAdapter.toJson(writer, value_.productCount)
        writer.endObject()
    }
}
