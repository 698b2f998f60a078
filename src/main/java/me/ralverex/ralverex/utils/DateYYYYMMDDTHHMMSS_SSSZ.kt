/*
 * A BaseDate bound to one shared format constant, with the Parcelable creator and a Moshi adapter
 * that read and write it as a string.
 */
package me.ralverex.ralverex.utils

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.text.SimpleDateFormat
import java.util.Calendar

class DateYYYYMMDDTHHMMSS_SSSZ : BaseDate {

    companion object {

        private val FORMAT = TimeUtils.DATE_FORMAT_YYYYMMDDTHHMMSS_SSSZ

        /**
         * Android finds this static field to rebuild the object from a parcel, which goes through
         * the Parcel constructor and BaseDate's string parsing.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DateYYYYMMDDTHHMMSS_SSSZ> = object : Parcelable.Creator<DateYYYYMMDDTHHMMSS_SSSZ> {
            override fun createFromParcel(`in`: Parcel): DateYYYYMMDDTHHMMSS_SSSZ {
                return DateYYYYMMDDTHHMMSS_SSSZ(`in`)
            }

            override fun newArray(size: Int): Array<DateYYYYMMDDTHHMMSS_SSSZ?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * A getter over the companion constant, so it already has a value when BaseDate's string
     * constructor reads it during construction.
     */
    override val format: SimpleDateFormat get() = FORMAT

    constructor(calendar: Calendar) : super(calendar)

    constructor(string: String) : super(string)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Reading a string that does not match the format throws from the BaseDate constructor.
     * Writing uses the unshortened toString().
     */
    object MoshiAdapter {
        @FromJson fun fromJson(string: String): DateYYYYMMDDTHHMMSS_SSSZ = DateYYYYMMDDTHHMMSS_SSSZ(string)
        @ToJson fun toJson(value: DateYYYYMMDDTHHMMSS_SSSZ) = value.toString()
    }

}
