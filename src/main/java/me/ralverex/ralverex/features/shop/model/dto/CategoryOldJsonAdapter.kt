/*
 * Converts CategoryOld to and from a JSON object whose snake_case keys map onto its properties.
 * fromJson matches each key against options and decodes the value into a local with the adapter
 * for that field's type. It skips unknown keys and builds CategoryOld only after the whole object
 * has been read. toJson writes every key back in a fixed order. Decoding enforces two separate
 * rules for required keys: they may not carry JSON null, and they must be present.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CategoryOldJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryOld>() {

    /**
     * selectName returns the position of a key in this list, so this order must match the numbered
     * branches in fromJson; for example "type" is index 9 and "products_count" is index 13.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "clean_name",
        "description", "name_color", "description_color", "background_color", "background_url",
        "image_url", "type", "view", "is_all_tab", "children", "products_count")
    /**
     * Uses the boxed Long type, so a JSON null for "id" can decode to null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "description")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "isAllTabAllowed")
    /**
     * Built for the parameterized type List<CategoryOld.Child>, so each element is decoded by
     * whatever adapter Moshi supplies for CategoryOld.Child.
     */
    private val nullableListOfChildAdapter: JsonAdapter<List<CategoryOld.Child>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CategoryOld.Child::class.java),
        emptySet(), "children")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "productCount")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("CategoryOld").append(')') }

    /**
     * Reads one object. A key seen twice keeps the later value, because each branch simply
     * overwrites its local.
     */
    override fun fromJson(reader: JsonReader): CategoryOld {
        reader.beginObject()
        // Locals start as null, so after the loop a null means the key never appeared. For
        // required fields, that null becomes a missing-property error.
        var id: Long? = null
        var name: String? = null
        var nameClean: String? = null
        var description: String? = null
        var nameColorStr: String? = null
        var descriptionColorStr: String? = null
        var backgroundColorStr: String? = null
        var backgroundUrl: String? = null
        var imageUrl: String? = null
        var type: String? = null
        var view: String? = null
        var isAllTabAllowed: Boolean? = null
        var children: List<CategoryOld.Child>? = null
        var productCount: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed, name and value together, so the reader stays
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> id = nullableLongAdapter.fromJson(reader)
                // A JSON null for a required string fails here, before the rest of the object is
                // read, and the error names both the Kotlin property and the JSON key.
                1 -> name = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                2 -> nameClean = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("nameClean", "clean_name", reader)
                // Optional fields treat a JSON null and an absent key alike: both leave the local
                // null.
                3 -> description = nullableStringAdapter.fromJson(reader)
                4 -> nameColorStr = nullableStringAdapter.fromJson(reader)
                5 -> descriptionColorStr = nullableStringAdapter.fromJson(reader)
                6 -> backgroundColorStr = nullableStringAdapter.fromJson(reader)
                7 -> backgroundUrl = nullableStringAdapter.fromJson(reader)
                8 -> imageUrl = nullableStringAdapter.fromJson(reader)
                9 -> type = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("typeStr", "type", reader)
                10 -> view = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("viewStr", "view", reader)
                11 -> isAllTabAllowed = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAllTabAllowed", "is_all_tab", reader)
                12 -> children = nullableListOfChildAdapter.fromJson(reader)
                // products_count goes through the Int adapter, so a null value is rejected just as
                // it is for the other required fields.
                13 -> productCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("productCount", "products_count", reader)
            }
        }
        reader.endObject()
        // Any required field still null here was absent from the object. For example,
        // {"name":"A","clean_name":"a","type":"t","view":"v","is_all_tab":true} has no
        // products_count, so it fails with a missing-property error after endObject, while id and
        // children simply stay null.
        return CategoryOld(
            id = id,
            name = name ?: throw Util.missingProperty("name", "name", reader),
            nameClean = nameClean ?: throw Util.missingProperty("nameClean", "clean_name", reader),
            description = description,
            nameColorStr = nameColorStr,
            descriptionColorStr = descriptionColorStr,
            backgroundColorStr = backgroundColorStr,
            backgroundUrl = backgroundUrl,
            imageUrl = imageUrl,
            typeStr = type ?: throw Util.missingProperty("typeStr", "type", reader),
            viewStr = view ?: throw Util.missingProperty("viewStr", "view", reader),
            isAllTabAllowed = isAllTabAllowed ?: throw Util.missingProperty("isAllTabAllowed",
                "is_all_tab", reader),
            children = children,
            productCount = productCount ?: throw Util.missingProperty("productCount",
                "products_count", reader)
        )
    }

    /**
     * Writes all fourteen keys, the nullable ones included. Whether a null value is emitted or its
     * key dropped depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CategoryOld?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("clean_name")
        stringAdapter.toJson(writer, value_.nameClean)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("name_color")
        nullableStringAdapter.toJson(writer, value_.nameColorStr)
        writer.name("description_color")
        nullableStringAdapter.toJson(writer, value_.descriptionColorStr)
        writer.name("background_color")
        nullableStringAdapter.toJson(writer, value_.backgroundColorStr)
        writer.name("background_url")
        nullableStringAdapter.toJson(writer, value_.backgroundUrl)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("type")
        stringAdapter.toJson(writer, value_.typeStr)
        writer.name("view")
        stringAdapter.toJson(writer, value_.viewStr)
        writer.name("is_all_tab")
        booleanAdapter.toJson(writer, value_.isAllTabAllowed)
        writer.name("children")
        nullableListOfChildAdapter.toJson(writer, value_.children)
        writer.name("products_count")
        intAdapter.toJson(writer, value_.productCount)
        writer.endObject()
    }
}
