/*
 * Moshi adapter that converts Event to and from a JSON object. Reading stores each known field in
 * a local chosen by the index selectName() returns and skips unknown keys. It builds the Event
 * only after the whole object has been read. Writing emits all four keys in a fixed order.
 */
package me.ralverex.ralverex.features.events.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {

    /**
     * The index order here drives the when branches in fromJson: 0 name, 1 data, 2 user_id, 3
     * created.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "data", "user_id",
        "created")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            emptySet(), "attributes")

    /**
     * javaObjectType gives the boxed Long, so a JSON null can be read and written.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "userId")

    /**
     * 27 is the exact length of "GeneratedJsonAdapter(Event)": 21 + 5 + 1 characters.
     */
    override fun toString(): String = StringBuilder(27).append("GeneratedJsonAdapter(").append("Event")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): Event {
        var name: String? = null
        var attributes: Map<String, String>? = null
        var userId: Long? = null
        var created: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for name or created throws at once, while a key that never
                // appears is caught after endObject(). A repeated key keeps its last value.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> attributes = nullableMapOfStringStringAdapter.fromJson(reader)
                2 -> userId = nullableLongAdapter.fromJson(reader)
                3 -> created = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed, or the next selectName() would
                    // land on the value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"name":"open","created":"t"} yields an Event whose attributes and userId
        // are null.
        return Event(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                attributes = attributes,
                userId = userId,
                created = created ?: throw Util.missingProperty("created", "created", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Event?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("data")
        nullableMapOfStringStringAdapter.toJson(writer, value.attributes)
        writer.name("user_id")
        nullableLongAdapter.toJson(writer, value.userId)
        writer.name("created")
        stringAdapter.toJson(writer, value.created)
        writer.endObject()
    }
}
