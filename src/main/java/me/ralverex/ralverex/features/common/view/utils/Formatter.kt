package me.ralverex.ralverex.features.common.view.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

import me.ralverex.ralverex.features.common.model.dto.Currency

/**
 * Numbers and prices for the screen (in the device's locale) and strings for machines (locale
 * independent).
 */
object Formatter {
    /**
     * String.format in the root locale, so digits and separators never depend on the device.
     */
    @JvmStatic
    fun formatStringForMachine(format: String, vararg args: Any?): String = String.format(Locale.ROOT, format, *args)

    @JvmStatic
    fun formatIntegerNumber(number: Int): String = NumberFormat.getIntegerInstance().format(number.toLong())

    @JvmStatic
    fun formatIntegerNumber(number: Long): String = NumberFormat.getIntegerInstance().format(number)

    /**
     * The price with the currency's fraction digits and its symbol (or code) before it, or after
     * it for suffix currencies: "$19.99", "19,99 zł".
     */
    @JvmStatic
    fun formatPrice(price: BigDecimal, currency: Currency): String = format(price, currency, currency.exp)

    /**
     * As formatPrice, rounded half up to whole units: "$20".
     */
    @JvmStatic
    fun formatPriceWithoutFraction(price: BigDecimal, currency: Currency): String = format(price, currency, 0)

    @JvmStatic
    fun formatPriceWithoutFraction(price: Int, currency: Currency): String = formatPriceWithoutFraction(price.toBigDecimal(), currency)

    private fun format(price: BigDecimal, currency: Currency, fractionDigits: Int): String {
        val numberFormat = NumberFormat.getNumberInstance().apply {
            minimumFractionDigits = fractionDigits
            maximumFractionDigits = fractionDigits
        }
        val number = numberFormat.format(price.setScale(fractionDigits, RoundingMode.HALF_UP))
        val symbol = currency.symbol ?: currency.code
        return if (currency.isSuffix) "$number $symbol" else "$symbol$number"
    }
}
