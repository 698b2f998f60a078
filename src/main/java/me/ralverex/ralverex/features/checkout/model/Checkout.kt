/*
 * Groups the checkout models, namely the last payment method, the product checkout cache and order
 * creation for a product and for the cart, so that abort and clear reach each of them; when
 * clearing, only lastPaymentMethod receives keepRequests and the transaction.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface

class Checkout {
    val lastPaymentMethod = LastPaymentMethod()
    val checkoutForProductCache = CheckoutForProductCache()
    val orderCreateForProduct = OrderCreateForProduct(this)
    val orderCreateForCart = OrderCreateForCart(this)

    fun abort() {
        lastPaymentMethod.abort()
        checkoutForProductCache.abort()
        orderCreateForProduct.abort()
        orderCreateForCart.abort()
    }

    fun clear(keepRequests: Boolean, transaction: TransactionInterface) {
        lastPaymentMethod.clear(keepRequests, transaction)
        checkoutForProductCache.clear()
        orderCreateForProduct.clear()
        orderCreateForCart.clear()
    }
}
