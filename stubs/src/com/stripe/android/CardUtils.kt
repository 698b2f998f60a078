// A stand-in for Stripe's card number helpers, because Stripe's Android client is not served here
// (see Stripe.kt). The Luhn check and the brand by number prefix are computed for real.
package com.stripe.android

import com.stripe.android.model.CardBrand

object CardUtils {

    /** The brand whose number prefixes match the digits of cardNumber; Unknown when none does. */
    @JvmStatic
    fun getPossibleCardBrand(cardNumber: String?): CardBrand {
        val digits = cardNumber?.filter { it != ' ' && it != '-' }.orEmpty()
        if (digits.isEmpty()) return CardBrand.Unknown
        return CardBrand.entries.firstOrNull { it.matches(digits) } ?: CardBrand.Unknown
    }

    /** True for a string of digits whose Luhn checksum is 0, e.g. "4242424242424242". */
    @JvmStatic
    fun isValidLuhnNumber(cardNumber: String?): Boolean {
        if (cardNumber.isNullOrEmpty() || !cardNumber.all { it in '0'..'9' }) return false
        var sum = 0
        cardNumber.reversed().forEachIndexed { i, c ->
            val d = c - '0'
            sum += if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }
        return sum % 10 == 0
    }
}
