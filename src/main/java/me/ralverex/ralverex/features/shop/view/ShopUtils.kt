/*
 * Price helpers for BigDecimal values.
 */
package me.ralverex.ralverex.features.shop.view

import java.math.BigDecimal
import java.math.RoundingMode

object ShopUtils {
    @JvmField
    val ZERO_PRICE = "0".toBigDecimal()

    /**
     * compareTo ignores scale, so 0.00 counts as zero even though equals would not match it.
     */
    @JvmStatic
    fun isPriceZero(price: BigDecimal): Boolean = price.compareTo(ZERO_PRICE) == 0

    @JvmStatic
    fun isPriceZeroOrNull(price: BigDecimal?): Boolean = price == null || isPriceZero(price)

    fun getDiscountPercents(price: BigDecimal, oldPrice: BigDecimal): Int {
        val priceScale = 3
        val resultScale = 0
        val multiplication = "100".toBigDecimal()
        // For price 2 and oldPrice 3: 2/3 is 0.667, then 0.333 times 100 is 33.3, rounded to 33; a
        // zero oldPrice makes divide throw.
        return 1.toBigDecimal()
            .subtract(price.divide(oldPrice, priceScale, RoundingMode.HALF_UP))
            .multiply(multiplication)
            .setScale(resultScale, RoundingMode.HALF_UP)
            .toInt()
    }
}
