/*
 * Loads weekly drop products and keeps the selected current product. requestWeeklyDropProducts
 * does nothing while a request is running. When a valid result arrives, it stores the body, picks
 * the current product, and writes that product, the subscriptions and the fake-drops flag in one
 * transaction. It then rebuilds the per-product gift counts and switches which coffee card
 * category's products are loaded, then calls stopRequest. The selected product and the fake-drops
 * flag live in preferences, while data, coffeeCardCategoryId and the gift counts are in memory;
 * clearData resets only the in-memory response state, and clear(transaction) also empties the
 * counts and the stored product.
 */
package me.ralverex.ralverex.features.weekly_drop.model

import java.util.Calendar

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.profile.model.dto.Subscriptions
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProductsResponse
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropNeedOrderCompleteNotification
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class WeeklyDropProducts : RequestBase() {
    /**
     * Stored in a preference; its value is sent with each request and replaced by the flag the
     * response returns.
     */
    var isFakeDropsActive: Boolean
        get() = isFakeDropsActivePreference.get()
        set(value) = isFakeDropsActivePreference.set(value)

    private val currentProductPreference: PreferenceInterface<WeeklyDropProduct?> = App.injector.getObjectPreference("weeklyDropCurrentProduct", WeeklyDropProduct::class.java, null)

    private val realtimeOrders = WeeklyDropOrders()

    private val isFakeDropsActivePreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference("isFakeDropsActive", false)

    var data: WeeklyDropProductsResponse? = null
        private set

    var coffeeCardCategoryId: Long? = null
        private set

    /**
     * Maps product id to the highest gift-sent count seen, so local increments survive until the
     * server reports a higher count.
     */
    private val productsByGiftSentCount = HashMap<Long, Int>()

    public fun clearAndNotify() {
        abort()
        clearData()
        notifyListeners()
    }

    public fun clearAndRequestWeeklyDropProducts() {
        clearAndNotify()
        requestWeeklyDropProducts()
    }

    public fun requestWeeklyDropProducts() {
        // A call made while a request is in flight is dropped, not queued.
        if (!isUpdating) {
            startRequest {
                App.injector.webClient.requestWeeklyDropProducts(
                        App.injector.currencyCode,
                        isFakeDropsActive,
                        object : RequestHandlerBaseResponse<WeeklyDropProductsResponse>(WeeklyDropProductsResponse::class.java, this) {
                            override fun onReceiveValidResult(body: WeeklyDropProductsResponse) {
                                data = body

                                val product = currentProductPreference.get()
                                // Every preference write below is committed together at ti.end().
                                val ti = Transaction.begin()

                                // Keep the selected product if it is still offered, otherwise fall back to the first current one
                                if (product != null) {
                                    // For example, with stored id 5 and current products [7, 5],
                                    // the fresh copy of 5 is kept; if 5 is missing but
                                    // weeklyProduct0 has id 5, that one is kept; otherwise product
                                    // 7 is chosen. An empty currentProduct list throws at index 0.
                                    val newProduct = body.products.currentProduct.firstOrNull { product.id == it.id }
                                    if (newProduct != null) {
                                        ti.put(currentProductPreference, newProduct)
                                    } else if (body.products.weeklyProduct0 != null && product.id == body.products.weeklyProduct0!!.id) {
                                        ti.put(currentProductPreference, body.products.weeklyProduct0)
                                    } else {
                                        ti.put(currentProductPreference, body.products.currentProduct[0])
                                    }
                                } else {
                                    ti.put(currentProductPreference, body.products.currentProduct[0])
                                }

                                // Compares the product read before this update with
                                // currentProduct; a different id cancels the order-complete
                                // notification.
                                checkWeeklyDropNeedOrderCompleteNotification(product, currentProduct!!)

                                App.injector.subscriptions.subscriptionPlans.putInTransaction(
                                        ti,
                                        Subscriptions(body.subscription, body.plans),
                                        true
                                )

                                ti.put(isFakeDropsActivePreference, body.isFakeDropsActive)

                                ti.end()

                                // Runs after data is set, since it reads data!!.
                                updateProductsByGiftSentCount()

                                val coffeeCardCategoryIdNew = body.coffeeCard?.coffeeCardCategoryId
                                // For example, old 3 and new 8 removes category 3's products and
                                // starts loading 8; a new null only removes the old one.
                                if (coffeeCardCategoryId != coffeeCardCategoryIdNew) {
                                    coffeeCardCategoryId?.let {
                                        App.injector.categories.removeProductsInCategory(it)
                                    }
                                    coffeeCardCategoryIdNew?.let {
                                        App.injector.categories.getProductsInCategory(it).startIfRequired(it)
                                    }
                                    coffeeCardCategoryId = coffeeCardCategoryIdNew
                                }

                                stopRequest()
                            }
                        }
                )
            }
        }
    }

    // Keeps the highest known gift count per product and drops products no longer in the response
    private fun updateProductsByGiftSentCount() {
        val productsIds = HashSet<Long>()
        data!!.let { productsResponse ->
            productsResponse.products.previousProducts?.forEach {
                it.forEach {
                    productsIds.add(it.id)
                    updateProductGiftSentCount(it)
                }
            }

           productsResponse.products.currentProduct.forEach {
                productsIds.add(it.id)
                updateProductGiftSentCount(it)
           }

            productsResponse.products.weeklyProduct0!!.let {
                productsIds.add(it.id)
                updateProductGiftSentCount(it)
            }

            // Ids missing from this response lose their counts; for example, counts for {1, 2, 3}
            // and a response with {2, 3} leave {2, 3}.
            productsByGiftSentCount.keys.retainAll(productsIds)
        }
    }

    private fun updateProductGiftSentCount(product: WeeklyDropProduct) {
        val count = productsByGiftSentCount[product.id]
        // With a stored 12 from local increments, a server count of 10 keeps 12, while 13 replaces
        // it.
        if (count == null || count < product.giftSentCount) {
            productsByGiftSentCount[product.id] = product.giftSentCount
        }
    }

    public fun incrementProductGiftSentCount(id: Long, increment: Int = 1) {
        // Only ids that already have a count are incremented; unknown ids are ignored.
        productsByGiftSentCount[id]?.let { productsByGiftSentCount[id] = it + increment }
    }

    public fun getProductGiftSentCount(id: Long): Int? {
        return productsByGiftSentCount[id]
    }

    public val nextProductPublishedTime: Calendar?
        get() = data?.let { it.products.nextProducts[0][0].publishedTime }

    public fun clear(transaction: TransactionInterface) {
        clearData()
        productsByGiftSentCount.clear()
        // The stored product is cleared inside the caller's transaction, so it takes effect when
        // that transaction is committed.
        transaction.put(currentProductPreference, null)
    }

    public fun clearData() {
        super.clear()
        data = null
        coffeeCardCategoryId = null
    }

    public var currentProduct: WeeklyDropProduct?
        get() = currentProductPreference.get()
        set(product) {
            // The check runs before the write, so it compares against the old stored product; a
            // null argument throws at product!!.
            checkWeeklyDropNeedOrderCompleteNotification(currentProduct, product!!)
            currentProductPreference.set(product)
        }

    private fun checkWeeklyDropNeedOrderCompleteNotification(oldCurrentProduct: WeeklyDropProduct?, currentProduct: WeeklyDropProduct) {
        if (oldCurrentProduct == null || oldCurrentProduct.id != currentProduct.id) {
            WeeklyDropNeedOrderCompleteNotification.cancelNotification()
        }
    }

    /**
     * False when no product is stored.
     */
    public fun isProductSelected(id: Long): Boolean = currentProduct?.id == id
}
