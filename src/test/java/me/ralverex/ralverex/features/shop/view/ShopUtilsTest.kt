/*
 * Checks ShopUtils' discount percentage and zero-price check on fixed BigDecimal pairs. The first
 * argument is the price paid and the second the price before the discount.
 */
package me.ralverex.ralverex.features.shop.view

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ShopUtilsTest {
    @Test
    fun discountIsThePaidPriceAgainstThePriceBeforeItRoundedHalfUp() {
        // the adapters show getDiscountPercents(subtotal paid, price before) negated: "-50%"
        assertEquals(50, ShopUtils.getDiscountPercents(BigDecimal("19.99"), BigDecimal("39.99")))
        // 7.50 of 12.00 is 62.5% paid, which leaves 37.5% off, and half-up rounding turns that
        // into 38 rather than 37.
        assertEquals(38, ShopUtils.getDiscountPercents(BigDecimal("7.50"), BigDecimal("12.00"))) // 37.5
        assertEquals(0, ShopUtils.getDiscountPercents(BigDecimal("5.00"), BigDecimal("5")))
        assertTrue(ShopUtils.isPriceZeroOrNull(BigDecimal("0.00")))
    }
}
