// A stand-in for Stripe's old expiry and number helpers, because Stripe's Android client is not
// served here (see com/stripe/android/Stripe.kt). Two-digit years count in the current century.
package com.stripe.android.model

import java.util.Calendar

object ModelUtils {

    /** True for a non-empty string of digits only. */
    fun isWholePositiveNumber(value: String?): Boolean =
        !value.isNullOrEmpty() && value.all { it in '0'..'9' }

    fun hasYearPassed(year: Int, now: Calendar): Boolean =
        normalizeYear(year, now) < now.get(Calendar.YEAR)

    /** True when the card's expiry month (1..12) of that year is before the month of now. */
    fun hasMonthPassed(year: Int, month: Int, now: Calendar): Boolean {
        if (hasYearPassed(year, now)) return true
        return normalizeYear(year, now) == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1
    }

    internal fun normalizeYear(year: Int, now: Calendar): Int =
        if (year in 0..99) now.get(Calendar.YEAR) / 100 * 100 + year else year
}
