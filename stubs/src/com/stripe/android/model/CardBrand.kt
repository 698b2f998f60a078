// A stand-in for Stripe's card brands, because Stripe's Android client is not served here (see
// com/stripe/android/Stripe.kt). Each brand knows its number prefixes, lengths and CVC lengths.
package com.stripe.android.model

enum class CardBrand(
    val displayName: String,
    private val cvcLengths: Set<Int>,
    private val lengths: Set<Int>,
    private val prefixes: List<IntRange>
) {
    AmericanExpress("American Express", setOf(4), setOf(15), listOf(34..34, 37..37)),
    Discover("Discover", setOf(3), setOf(16), listOf(6011..6011, 644..649, 65..65)),
    JCB("JCB", setOf(3), setOf(16), listOf(3528..3589)),
    DinersClub("Diners Club", setOf(3), setOf(14), listOf(300..305, 309..309, 36..36, 38..39)),
    Visa("Visa", setOf(3), setOf(16), listOf(4..4)),
    MasterCard("Mastercard", setOf(3), setOf(16), listOf(51..55, 2221..2720)),
    UnionPay("UnionPay", setOf(3), (16..19).toSet(), listOf(62..62)),
    Unknown("Unknown", setOf(3, 4), emptySet(), emptyList());

    val maxCvcLength: Int get() = cvcLengths.max()

    fun isValidCvc(cvc: String): Boolean =
        cvc.trim().let { it.isNotEmpty() && it.all { c -> c in '0'..'9' } && it.length in cvcLengths }

    fun isValidCardNumberLength(cardNumber: String?): Boolean =
        cardNumber != null && cardNumber.length in lengths

    /** True when the leading digits fall in one of this brand's prefix ranges. */
    internal fun matches(digits: String): Boolean = prefixes.any { range ->
        val n = range.last.toString().length
        digits.length >= n && digits.substring(0, n).toInt() in range
    }
}
