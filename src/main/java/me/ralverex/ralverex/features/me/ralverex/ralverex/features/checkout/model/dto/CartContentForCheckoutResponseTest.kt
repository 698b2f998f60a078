/*
 * Builds a fixed checkout cart fixture for tests: five items, all in category 1, and a response
 * with points and rates filled in. It has no error, coupon code, debug info or caching timestamp.
 * The items are added one by one to an ArrayList, which is passed to the response constructor
 * together with an empty subscriptions value from SubscriptionsAllTest.
 */
package me.ralverex.ralverex.features.me.ralverex.ralverex.features.checkout.model.dto

import java.math.BigDecimal

import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAllTest
import me.ralverex.ralverex.features.shop.view.ShopUtils

object CartContentForCheckoutResponseTest {
  /**
   * Each call builds a new list and a new response, so one caller changing its items does not
   * affect another call's result.
   */
  fun createSuccessfulResponse(): CartContentForCheckoutResponse {
    val items = arrayListOf<CartContentForCheckoutResponse.Item>()
    // The first product's name is one phrase repeated eight times, so it is far longer than the
    // other names; its price is 15 and its cost is 10.
    items.add(CartContentForCheckoutResponse.Item(
        id = 0L,
        product = CartContentForCheckoutResponse.Item.Product(
            id = 46644L,
            version = 1L,
            name = "Product 0 Product 0 Product 0 Product 0 Product 0 Product 0 Product 0 Product 0",
            largeImageUrl = "",
            price = BigDecimal("15"),
            cost = BigDecimal("10")
        ),
        category = CartContentForCheckoutResponse.Item.Category(
            id = 1L,
            title = "Category"
        )
    ))
    // Items 1 to 3 carry the same product, id 46949, with identical fields, so the cart holds that
    // product three times under different item ids.
    items.add(CartContentForCheckoutResponse.Item(
        id = 1L,
        product = CartContentForCheckoutResponse.Item.Product(
            id = 46949L,
            version = 1L,
            name = "Product 1",
            largeImageUrl = "",
            price = BigDecimal("20"),
            cost = BigDecimal("15")
        ),
        category = CartContentForCheckoutResponse.Item.Category(
            id = 1L,
            title = "Category"
        )
    ))
    items.add(CartContentForCheckoutResponse.Item(
        id = 2L,
        product = CartContentForCheckoutResponse.Item.Product(
            id = 46949L,
            version = 1L,
            name = "Product 1",
            largeImageUrl = "",
            price = BigDecimal("20"),
            cost = BigDecimal("15")
        ),
        category = CartContentForCheckoutResponse.Item.Category(
            id = 1L,
            title = "Category"
        )
    ))
    items.add(CartContentForCheckoutResponse.Item(
        id = 3L,
        product = CartContentForCheckoutResponse.Item.Product(
            id = 46949L,
            version = 1L,
            name = "Product 1",
            largeImageUrl = "",
            price = BigDecimal("20"),
            cost = BigDecimal("15")
        ),
        category = CartContentForCheckoutResponse.Item.Category(
            id = 1L,
            title = "Category"
        )
    ))
    // The fifth item has product id 2 and the highest price, 25, against a cost of 20.
    items.add(CartContentForCheckoutResponse.Item(
        id = 4L,
        product = CartContentForCheckoutResponse.Item.Product(
            id = 2L,
            version = 1L,
            name = "Product 2",
            largeImageUrl = "",
            price = BigDecimal("25"),
            cost = BigDecimal("20")
        ),
        category = CartContentForCheckoutResponse.Item.Category(
            id = 1L,
            title = "Category"
        )
    ))

    // Item prices total 15 + 3 × 20 + 25 = 100, and costs total 10 + 45 + 20 = 75. Minimum points,
    // points required and coupon-required points are all ShopUtils.ZERO_PRICE. pointsToUsdlRate is
    // passed as the Int 2, while the other rates are BigDecimal.
    return CartContentForCheckoutResponse(
        items = items,
        points = BigDecimal("1000"),
        usdToPointsRate = BigDecimal("100"),
        pointsIncludingUsdPriceRate = BigDecimal("500"),
        minPoints = ShopUtils.ZERO_PRICE,
        pointsRequiredForPurchases = ShopUtils.ZERO_PRICE,
        error = null,
        debugInfo = null,
        couponRequiredPoints = ShopUtils.ZERO_PRICE,
        couponCode = null,
        couponInfo = "1000 to 1",
        pointsToUsdlRate = 2,
        successAmountInUsd = BigDecimal("1"),
        cachingTimestamp = null,
        subscriptionsAll = SubscriptionsAllTest.createEmptySubscriptionsAll())
  }
}
