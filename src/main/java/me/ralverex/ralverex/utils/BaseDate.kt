/*
 * Wraps a Calendar in a date whose text form, string parsing and parceling all go through the
 * subclass's format. A date is parceled as its unshortened string and rebuilt by parsing that
 * string, so a round trip keeps only what the format prints.
 */
package me.ralverex.ralverex.utils

import android.os.Parcel
import android.os.Parcelable

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

abstract class BaseDate : Parcelable {

    /**
     * Not written to the parcel; writeToParcel stores the formatted string and the Parcel
     * constructor parses it back.
     */
    @Transient
    val calendar: Calendar

    protected abstract val format: SimpleDateFormat

    constructor(calendar: Calendar) {
        this.calendar = calendar
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    /**
     * Reads format while the base constructor is still running, so a subclass's format must not
     * rely on its own instance fields. An unparseable string throws IllegalArgumentException.
     */
    constructor(string: String) {
        this.calendar = TimeUtils.stringToCalendar(string, format, false)
            ?: throw IllegalArgumentException("stringToCalendar returned null on $string ${format.toPattern()} field")
    }

    override fun toString(): String = toString(false)

    fun toString(isShortened: Boolean): String = toString(format, isShortened)

    fun toString(customFormat: DateFormat, isShortened: Boolean): String {
        return TimeUtils.calendarToString(calendar, customFormat, isShortened)!!
    }

    val timeInMillis: Long get() = calendar.timeInMillis

    /**
     * Only a time strictly before now counts: a date equal to the current millisecond is not
     * expired.
     */
    fun isExpired(): Boolean = (timeInMillis - getCurrentTimeMillis()) < 0

    // region Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toString())
    }

    override fun describeContents(): Int {
        return 0
    }
    // endregion

}
