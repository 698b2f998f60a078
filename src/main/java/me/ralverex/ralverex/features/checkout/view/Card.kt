/*
 * Holds one card's entered details and checks them with Stripe's card helpers. The brand is worked
 * out once from the normalized number, and the length and CVC checks both follow that brand.
 * validateCard runs the number check (Luhn plus brand length), then expiry, then CVC, and stops at
 * the first one that fails.
 */
package me.ralverex.ralverex.features.checkout.view

import com.stripe.android.CardUtils
import com.stripe.android.model.CardBrand
import com.stripe.android.model.ModelUtils
import java.util.Calendar

class Card(val name: String,
           val numberNormalized: String,
           val expMonth: Int?,
           val expYear: Int?,
           val cvc: String) {
    /**
     * Set once when the card is built, so every later check uses the brand found in the number at
     * construction time.
     */
    val brand: CardBrand = CardUtils.getPossibleCardBrand(numberNormalized)
    /**
     * Empty when the number has fewer than four characters; otherwise the last four, e.g.
     * "4242424242424242" gives "4242".
     */
    val last4 = if (numberNormalized.length < 4) {
        ""
    }
    else {
        numberNormalized.substring(numberNormalized.length - 4)
    }

    fun validateCard() : Boolean {
        return validateCard(Calendar.getInstance())
    }

    private fun validateCard(calendar: Calendar) : Boolean {
        return validateNumber() && validateExpiryDate(calendar) && validateCVC()
    }

    fun validateNumber() : Boolean {
        return CardUtils.isValidLuhnNumber(numberNormalized) && isValidCardLength(numberNormalized)
    }

    private fun isValidCardLength(cardNumber: String) : Boolean {
        return brand.isValidCardNumberLength(cardNumber)
    }

    fun validateCVC() : Boolean {
        return ModelUtils.isWholePositiveNumber(cvc) && brand.isValidCvc(cvc)
    }

    fun validateExpMonth() : Boolean {
        return expMonth != null && (1..12).contains(expMonth)
    }

    fun validateExpYear(now: Calendar) : Boolean {
        return expYear != null && !ModelUtils.hasYearPassed(expYear, now)
    }

    fun validateExpiryDate() : Boolean {
        return validateExpiryDate(Calendar.getInstance())
    }

    /**
     * The null checks let hasMonthPassed receive non-null Ints. A month outside 1..12 (e.g. 13) or
     * a passed year fails before the month-passed check runs.
     */
    fun validateExpiryDate(now: Calendar) : Boolean {
        return (expMonth != null && validateExpMonth()) &&
                (expYear != null && validateExpYear(now)) &&
                !ModelUtils.hasMonthPassed(expYear, expMonth, now)
    }
}
