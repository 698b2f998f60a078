/*
 * Keeps at most ten CheckoutForProduct objects in an LRU cache keyed by modification id and
 * source, so screens asking for the same product share one request and its listeners. The
 * overloads derive the arguments from weekly drop or store products and all end in the
 * four-argument lookup. abort and clearAndNotify loop over a snapshot copy, so changes to the
 * cache during the loop don't affect it.
 */
package me.ralverex.ralverex.features.checkout.model

import android.util.LruCache

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.network.WebClient

class CheckoutForProductCache {
    /**
     * Capacity is ten entries; adding an eleventh distinct key evicts the least recently used one.
     */
    private val checkoutMap = LruCache<String, CheckoutForProduct>(10)

    fun abort() {
        checkoutMap.snapshot().values.forEach { it.abort() }
    }

    fun clear() {
        // Drops entries without aborting their requests or notifying their listeners.
        checkoutMap.evictAll()
    }

    fun clearAndNotify() {
        checkoutMap.snapshot().values.forEach {
            it.abort()
            it.clear()
            it.notifyListeners()
        }
    }

    fun getCheckoutForProduct(product: WeeklyDropProduct): CheckoutForProduct {
        // Products with a subtotal price are treated as WeeklyDrop, all others as DailyDrop.
        return getCheckoutForProduct(product.modificationId, product.merchantId, product.deliveryId, if (product.hasSubtotalPrice()) WebClient.OrderOrSubscriptionSource.WeeklyDrop else WebClient.OrderOrSubscriptionSource.DailyDrop)
    }

    fun getCheckoutForProduct(product: ProductInStore): CheckoutForProduct {
        // The !! throws when no current product source has been set on orderCreateForProduct.
        return getCheckoutForProduct(product, App.injector.checkout.orderCreateForProduct.currentProductSource!!)
    }

    fun getCheckoutForProduct(product: ProductInStore, source: WebClient.OrderOrSubscriptionSource): CheckoutForProduct {
        return getCheckoutForProduct(product.modificationId, product.merchantId, product.deliveryId, source)
    }

    fun getCheckoutForProduct(modificationId: Long, merchantId: Long, deliveryOptionId: Long, source: WebClient.OrderOrSubscriptionSource): CheckoutForProduct {
        // Cached per modification and source
        val id = "${modificationId}_${source}"
        // A lookup also marks the entry as recently used.
        var result = checkoutMap[id]
        if (result == null) {
            result = CheckoutForProduct(modificationId, merchantId, deliveryOptionId, source)
            checkoutMap.put(id, result)
        }
        return result
    }
}
