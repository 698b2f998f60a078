/*
 * Reads and writes Category objects as JSON objects with Moshi. fromJson streams each field into a
 * local nullable variable, matching keys through a prebuilt options table. It builds the Category
 * only after the object is closed, so every required field can be checked at once. Child
 * categories go through a list adapter for Category obtained from the same Moshi instance. toJson
 * writes all seven fields in a fixed order.
 */
package me.ralverex.ralverex.features.shop.model.dto

internal class CategoryJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<me.ralverex.ralverex.features.shop.model.dto.Category>() {
    /**
     * Each name's index here is the branch number in fromJson's when, so reordering this list
     * means reordering those branches too. A key that is not in the list yields -1.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of(
            "id", "name", "clean_name", "image_url",
                "type", "layout", "children"
        )

    private val longAdapter: com.squareup.moshi.JsonAdapter<kotlin.Long> =
        moshi.adapter<kotlin.Long>(
            kotlin.Long::class.java,
            kotlin.collections.emptySet(), "id"
        )

    /**
     * One instance serves the name, clean_name, type and layout fields. The "name" label is only a
     * field name passed to the adapter lookup.
     */
    private val stringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String> =
        moshi.adapter<kotlin.String>(
            kotlin.String::class.java,
            kotlin.collections.emptySet(), "name"
        )

    /**
     * Unlike stringAdapter, this one lets a JSON null through. It is used only for image_url.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String?> =
        moshi.adapter<kotlin.String?>(
            kotlin.String::class.java,
            kotlin.collections.emptySet(), "imageUrl"
        )

    private
    /**
     * Elements are Category, so nested children are decoded with the same required-field rules at
     * every depth.
     */
    val listOfCategoryAdapter: com.squareup.moshi.JsonAdapter<kotlin.collections.List<me.ralverex.ralverex.features.shop.model.dto.Category>> =
        moshi.adapter<kotlin.collections.List<me.ralverex.ralverex.features.shop.model.dto.Category>>(
            com.squareup.moshi.Types.newParameterizedType(kotlin.collections.List::class.java,
                me.ralverex.ralverex.features.shop.model.dto.Category::class.java),
            kotlin.collections.emptySet(), "children"
        )

    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("Category").append(')')
        }

    override fun fromJson(reader: com.squareup.moshi.JsonReader):
            me.ralverex.ralverex.features.shop.model.dto.Category {
        // Every field starts as null, so a value still null after the loop means its key never
        // appeared. imageUrl is the exception, since null is a legal value for it.
        var id: kotlin.Long? = null
        var name: kotlin.String? = null
        var nameClean: kotlin.String? = null
        var imageUrl: kotlin.String? = null
        var typeStr: kotlin.String? = null
        var layoutStr: kotlin.String? = null
        var children: kotlin.collections.List<me.ralverex.ralverex.features.shop.model.dto.Category>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats in the input, it is read again and the later value overwrites the
            // earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails here through unexpectedNull. An
                // absent key is caught later, at construction, by missingProperty.
                0 -> id = longAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)

                1 -> name = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("name", "name", reader)

                2 -> nameClean = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("nameClean", "clean_name",
                            reader)

                // There is no null check here, so both a JSON null and a missing key leave
                // imageUrl null.
                3 -> imageUrl = nullableStringAdapter.fromJson(reader)

                4 -> typeStr = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("typeStr", "type", reader)

                5 -> layoutStr = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("layoutStr", "layout", reader)

                6 -> children = listOfCategoryAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("children", "children", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array, so
                    // the reader stays lined up on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked in order. For example, {"id":1,"name":"A"} passes id and name,
        // then throws missingProperty for clean_name, because nameClean is still null.
        return me.ralverex.ralverex.features.shop.model.dto.Category(
            id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id",
                reader),
            name = name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name",
                reader),
            nameClean = nameClean ?: throw com.squareup.moshi.internal.Util.missingProperty("nameClean",
                "clean_name", reader),
            imageUrl = imageUrl,
            typeStr = typeStr ?: throw com.squareup.moshi.internal.Util.missingProperty("typeStr", "type",
                reader),
            layoutStr = layoutStr ?: throw com.squareup.moshi.internal.Util.missingProperty("layoutStr",
                "layout", reader),
            children = children ?: throw com.squareup.moshi.internal.Util.missingProperty("children",
                "children", reader)
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter,
        value_: me.ralverex.ralverex.features.shop.model.dto.Category?) {
        // A null Category can't be written directly. Callers must wrap this adapter with nullSafe,
        // as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, including image_url as a JSON null when it is absent, so the
        // output has every key fromJson requires.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("clean_name")
        stringAdapter.toJson(writer, value_.nameClean)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("type")
        stringAdapter.toJson(writer, value_.typeStr)
        writer.name("layout")
        stringAdapter.toJson(writer, value_.layoutStr)
        writer.name("children")
        listOfCategoryAdapter.toJson(writer, value_.children)
        writer.endObject()
    }
}
