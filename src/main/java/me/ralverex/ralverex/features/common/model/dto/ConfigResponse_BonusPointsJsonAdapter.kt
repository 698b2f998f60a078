/*
 * Converts ConfigResponse.BonusPoints to and from a JSON object holding "percent_limit" and
 * "reasons", using one delegate adapter per property resolved at construction. fromJson treats
 * percent_limit as mandatory and reasons as optional. It tracks only reasons in mask0, which picks
 * between the direct constructor and a reflective defaults constructor cached in constructorRef.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse.BonusPoints
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse.BonusPoints.Reasons

class ConfigResponse_BonusPointsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BonusPoints>() {

    private val options: JsonReader.Options = JsonReader.Options.of("percent_limit",
            "reasons")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "bonusPointsPercentLimit")

    private val reasonsAdapter: JsonAdapter<Reasons> = moshi.adapter<Reasons>(Reasons::class.java,
            emptySet(), "reasons")

    /**
     * Caches the defaults constructor after the first reflective lookup; the write is unlocked, so
     * concurrent first calls may each perform the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<BonusPoints>? = null

    /**
     * Writes both properties in order and refuses a null BonusPoints rather than emitting JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: BonusPoints?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("percent_limit")
        intAdapter.toJson(writer, value_.bonusPointsPercentLimit)
        writer.name("reasons")
        reasonsAdapter.toJson(writer, value_.reasons)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): BonusPoints {
        var bonusPointsPercentLimit: Int? = null
        var reasons: Reasons? = null
        // Only bit 1 is ever cleared, by "reasons"; percent_limit leaves the mask alone because
        // its absence is reported through missingProperty instead.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null throws unexpectedNull here; a missing key leaves the local null,
                // which the construction step turns into missingProperty.
                0 -> bonusPointsPercentLimit = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("bonusPointsPercentLimit", "percent_limit",
                                reader)
                1 -> {
                    reasons = reasonsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("reasons", "reasons", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd means reasons was read, so reasons!! cannot fail. For example,
        // {"percent_limit":10} keeps mask0 at -1 and takes the reflective branch.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters are present in the original constructor order.
            return BonusPoints(
                    bonusPointsPercentLimit ?: throw Util.missingProperty("bonusPointsPercentLimit",
                    "percent_limit", reader),
                    reasons!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BonusPoints> = this.constructorRef ?:
                    BonusPoints::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Reasons::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The missingProperty check in the argument list runs before newInstance, so an absent
            // percent_limit fails on this path too. mask0 with bit 1 set lets the constructor use
            // its default for reasons, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    bonusPointsPercentLimit ?: throw Util.missingProperty("bonusPointsPercentLimit",
                    "percent_limit", reader),
                    reasons,
                    mask0,
                    null
            )
        }
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ConfigResponse.BonusPoints").append(')')
    }
}
