/*
 * Reads and writes ABTest JSON through Moshi, with one delegate adapter per property type.
 * fromJson walks the object's keys and matches each against options by index. It collects every
 * value into a nullable local and builds ABTest only after endObject, throwing if a required key
 * was missing. toJson writes all five keys in a fixed order and passes task to the nullable string
 * adapter, so a null task is handled there.
 */
package me.ralverex.ralverex.features.dev.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class ABTestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ABTest>() {
    /**
     * This order fixes the indices selectName returns: 0 name, 1 description, 2 task_id, 3
     * ab_segments, 4 started. Reordering it would misroute the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
            "description", "task_id", "ab_segments", "started")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "task")

    private val listOfIntAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
                    emptySet(), "segments")

    private val dateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ> =
            moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(), "startedTime")

    override fun toString(): String = "GeneratedJsonAdapter(ABTest)"

    override fun fromJson(reader: JsonReader): ABTest {
        reader.beginObject()
        // These locals stay null until their key is read, which lets the build step tell an absent
        // key from a present one.
        var name: String? = null
        var description: String? = null
        var task: String? = null
        var segments: List<Int>? = null
        var startedTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
        // If a key repeats, the last value wins, because each branch simply reassigns its local.
        while (reader.hasNext()) {
            // A key not in options yields -1. For example, an extra "owner" key is skipped
            // together with its value, so unknown fields are tolerated.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws unexpectedNull at once, while
                // an absent key throws missingProperty only after the loop.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                1 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "description", "description", reader)
                // Unlike the other fields, task accepts null and stays null when task_id is
                // absent.
                2 -> task = nullableStringAdapter.fromJson(reader)
                3 -> segments = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "segments", "ab_segments", reader)
                4 -> startedTime = dateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startedTime", "started", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ABTest(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
            task = task,
            segments = segments ?: throw Util.missingProperty("segments", "ab_segments", reader),
            startedTime = startedTime ?: throw Util.missingProperty("startedTime", "started", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ABTest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("task_id")
        nullableStringAdapter.toJson(writer, value_.task)
        writer.name("ab_segments")
        listOfIntAdapter.toJson(writer, value_.segments)
        writer.name("started")
        dateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.startedTime)
        writer.endObject()
    }
}
