/*
 * Reads and writes UseSpinAndWinResponse as a JSON object through Moshi's streaming reader and
 * writer. Both timer keys share one nullable date adapter, and the error key has its own adapter
 * for BaseResponse.Error. Reading collects the values into locals, builds the response from the
 * two timers, and then assigns error, because error is not a constructor parameter. Writing visits
 * all three keys in a fixed order.
 */
package me.ralverex.ralverex.features.spin_and_win.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class UseSpinAndWinResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UseSpinAndWinResponse>() {
    /**
     * The position of each name is the index that selectName returns, and fromJson branches on it:
     * 0 and 1 are the timers and 2 is error. Reordering these strings would route values to the
     * wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("10m_timer_expired", "4h_timer_expired", "error")
    /**
     * One adapter covers both timer fields because they share the same type.
     */
    private val nullableDateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ?> =
        moshi.adapter(
            DateYYYYMMDDTHHMMSS_SSSZ::class.java,
            setOf(),
            "tenMinutesTimerExpired"
        )
    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(
        BaseResponse.Error::class.java, setOf(), "error"
    )

    /**
     * 43 is the exact length of the result, 21 + 21 + 1 characters, so the builder never has to
     * grow.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("UseSpinAndWinResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): UseSpinAndWinResponse {
        var tenMinutesTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var fourHoursTimerExpired: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var error: BaseResponse.Error? = null
        // Records whether an error key appeared at all. A missing key leaves the object's own
        // error untouched, while an explicit JSON null still assigns null.
        var errorSetter = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped, name first and then value, so extra fields in the
                    // payload do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> tenMinutesTimerExpired = this.nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                1 -> fourHoursTimerExpired = this.nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                2 -> {
                    error = this.nullableErrorAdapter.fromJson(reader)
                    errorSetter = true
                }
            }
        }
        reader.endObject()
        return UseSpinAndWinResponse(tenMinutesTimerExpired, fourHoursTimerExpired).apply {
            if (errorSetter) {
                this.error = error
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: UseSpinAndWinResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("10m_timer_expired")
        this.nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value.tenMinutesTimerExpired)
        writer.name("4h_timer_expired")
        this.nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value.fourHoursTimerExpired)
        writer.name("error")
        this.nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
