/*
 * Reads and writes BonusPointsInfo as a JSON object with the keys type, reason, points,
 * description, date and order. The constructor gets one adapter per value type from the Moshi
 * instance a single time. fromJson walks the object, finds each key's index in options, hands the
 * value to the matching adapter and builds the entry once the object is closed. Every field except
 * order must be present and non-null; otherwise Util builds an error naming both the Kotlin
 * property and the JSON key.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class BonusPointsInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BonusPointsInfo>() {
    /**
     * The order of these names matters: selectName returns a key's index in this list and the when
     * branches in fromJson depend on it, so inserting a name shifts every branch after it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "reason", "points", "description", "date", "order")

    /**
     * One String adapter serves type, reason and description. The last argument is the field name
     * Moshi puts into its error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "typeStr")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "bonusPoints")

    private val dateYYYYMMDDTHHMMSS_SSSZAdapter:
            JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ> =
        moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(), "date")

    private val nullableOrderAdapter: JsonAdapter<Order?> =
        moshi.adapter(Order::class.java, emptySet(), "order")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("BonusPointsInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): BonusPointsInfo {
        // Each slot starts as null so that, after the loop, a missing key can be told apart from
        // one that was read.
        var typeStr: String? = null
        var reasonStr: String? = null
        var bonusPoints: Int? = null
        var description: String? = null
        var date: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var order: Order? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and is skipped together with its value, so extra server
            // fields are ignored. If a key repeats, the last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    typeStr = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails right away, while a missing
                    // key fails only after the whole object has been read.
                    if (typeStr == null) {
                        throw Util.unexpectedNull("typeStr", "type", reader)
                    }
                }
                1 -> {
                    reasonStr = stringAdapter.fromJson(reader)
                    if (reasonStr == null) {
                        throw Util.unexpectedNull("reasonStr", "reason", reader)
                    }
                }
                2 -> {
                    bonusPoints = intAdapter.fromJson(reader)
                    if (bonusPoints == null) {
                        throw Util.unexpectedNull("bonusPoints", "points", reader)
                    }
                }
                3 -> {
                    description = stringAdapter.fromJson(reader)
                    if (description == null) {
                        throw Util.unexpectedNull("description", "description", reader)
                    }
                }
                4 -> {
                    date = dateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                    if (date == null) {
                        throw Util.unexpectedNull("date", "date", reader)
                    }
                }
                // order accepts null and may also be absent; both cases leave it null.
                5 -> order = nullableOrderAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The elvis throws run only here, after endObject, so a missing required key is reported
        // once the object is fully consumed.
        return BonusPointsInfo(
            typeStr = typeStr ?: throw Util.missingProperty("typeStr", "type", reader),
            reasonStr = reasonStr ?: throw Util.missingProperty("reasonStr", "reason", reader),
            bonusPoints = bonusPoints ?: throw Util.missingProperty("bonusPoints", "points", reader),
            description = description ?: throw Util.missingProperty("description",
            "description", reader),
            date = date ?: throw Util.missingProperty("date", "date", reader),
            order = order
        )
    }

    override fun toJson(writer: JsonWriter, value: BonusPointsInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.typeStr)
        writer.name("reason")
        stringAdapter.toJson(writer, value.reasonStr)
        writer.name("points")
        intAdapter.toJson(writer, value.bonusPoints)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("date")
        dateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value.date)
        // order is written even when it is null; whether a null pair actually appears depends on
        // the writer's serializeNulls setting.
        writer.name("order")
        nullableOrderAdapter.toJson(writer, value.order)
        writer.endObject()
    }
}
