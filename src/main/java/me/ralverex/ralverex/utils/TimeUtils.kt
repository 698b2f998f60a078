package me.ralverex.ralverex.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Date formats and conversions. Machine formats (isShortened false) keep the calendar's own time
 * zone, so a date made by createCalendarTimezoneGMT0 reads back as the same day; human formats
 * (isShortened true) show the time in the device's zone. Every call works on a copy of the format,
 * as SimpleDateFormat is not thread-safe.
 */
object TimeUtils {
    private val GMT0: TimeZone = TimeZone.getTimeZone("GMT")

    @JvmField
    val DATE_FORMAT_YYYYMMDDTHHMMSS_SSSZ = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)

    @JvmField
    val DATE_FORMAT_YYYYMMDD = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = GMT0 }

    @JvmField
    val DATE_FORMAT_DDMMYYYY = SimpleDateFormat("dd.MM.yyyy", Locale.US)

    @JvmField
    val DATE_FORMAT_HHMM = SimpleDateFormat("HH:mm", Locale.getDefault())

    @JvmField
    val HUMAN_DATE_FORMAT_DAY_MONTH = SimpleDateFormat("d MMMM", Locale.getDefault())

    @JvmField
    val HUMAN_DATE_FORMAT_DAY_MONTH_SHORT = SimpleDateFormat("d MMM", Locale.getDefault())

    @JvmField
    val HUMAN_DATE_FORMAT_DAY_MONTH_SHORT_YEAR = SimpleDateFormat("d MMM yyyy", Locale.getDefault())

    @JvmStatic
    fun calendarToString(calendar: Calendar?, format: DateFormat, isShortened: Boolean): String? {
        if (calendar == null) return null
        val copy = format.clone() as DateFormat
        copy.timeZone = if (isShortened) TimeZone.getDefault() else calendar.timeZone
        return copy.format(calendar.time)
    }

    /**
     * Null for a null or unparsable string. The calendar is in the format's time zone.
     */
    @JvmStatic
    fun stringToCalendar(string: String?, format: SimpleDateFormat, isShortened: Boolean): Calendar? {
        if (string == null) return null
        val copy = format.clone() as SimpleDateFormat
        if (isShortened) copy.timeZone = TimeZone.getDefault()
        return try {
            val date = copy.parse(string) ?: return null
            Calendar.getInstance(copy.timeZone).apply { time = date }
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun cloneCalendar(calendar: Calendar): Calendar = calendar.clone() as Calendar

    @JvmStatic
    fun isDatesEqualsIgnoreTime(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    @JvmStatic
    fun createCalendarTimezoneGMT0(millis: Long): Calendar =
        Calendar.getInstance(GMT0).apply { timeInMillis = millis }

    /**
     * Midnight GMT of the day; month counts from 0 as in Calendar.
     */
    @JvmStatic
    fun createCalendarTimezoneGMT0(year: Int, month: Int, day: Int): Calendar =
        Calendar.getInstance(GMT0).apply {
            clear()
            set(year, month, day)
        }

    /**
     * A duration as hours, minutes and seconds, "05:07:09"; a negative one counts as zero.
     */
    @JvmStatic
    fun millisToString(millis: Long): String {
        val seconds = maxOf(millis, 0) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
