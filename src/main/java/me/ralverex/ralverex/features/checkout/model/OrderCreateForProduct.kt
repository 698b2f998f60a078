/*
 * Runs the checkout request for a single product and remembers which product was chosen. The
 * chosen product, its category id and its source are kept as preferences, so they survive beyond
 * this object. Either request method first records the source, then starts a web call that reports
 * to one shared handler. The handler stores the response in data and uses the recorded source to
 * decide whether to count a gift for a drop product.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.OrderCreateResponse
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.network.WebClient

class OrderCreateForProduct(private val checkout: Checkout) : RequestBase() {

    /**
     * Each request method sets this before its call, and the handler reads it. A response that
     * arrives before any request call would throw UninitializedPropertyAccessException.
     */
    private lateinit var source: WebClient.OrderOrSubscriptionSource

    /**
     * These preferences default to null, so the getters below return null until setCurrentProduct
     * has run.
     */
    private val currentProductPreference = App.injector.getObjectPreference("storeCurrentProduct", ProductInStore::class.java, null)
    private val currentProductCategoryIdPreference = App.injector.getLongPreference("storeCurrentProductCategoryId", null)
    private val currentProductSourcePreference = App.injector.getEnumPreference("storeCurrentProductSource", WebClient.OrderOrSubscriptionSource::class.java, null)

    val currentProduct
        get() = currentProductPreference.get()

    fun setCurrentProduct(
        product: ProductInStore,
        categoryId: Long?,
        source: WebClient.OrderOrSubscriptionSource
    ) {
        // The three values are written in one Transaction.transaction block, so they are stored
        // together and describe the same selection.
        Transaction.transaction {
            put(currentProductPreference, product)
            put(currentProductCategoryIdPreference, categoryId)
            put(currentProductSourcePreference, source)
        }
    }

    val currentProductCategoryId
        get() = currentProductCategoryIdPreference.get()

    val currentProductSource
        get() = currentProductSourcePreference.get()

    var data: OrderCreateResponse? = null
        private set

    private val stripe = App.injector.stripe

    /**
     * On a valid body, the handler stores the body and checks for an order. If there is one, the
     * gift-sent count for the order's firstProductId goes up only for DailyDrop, WeeklyDrop,
     * StoreDailyDrop or StoreWeeklyDrop. Every other source changes nothing.
     */
    private val handler = object : RequestHandlerBaseResponse<OrderCreateResponse>(OrderCreateResponse::class.java, this) {
        override fun onReceiveValidResult(body: OrderCreateResponse) {
            data = body
            if (body.order != null) {
                when (source) {
                    WebClient.OrderOrSubscriptionSource.DailyDrop,
                    WebClient.OrderOrSubscriptionSource.WeeklyDrop -> App.injector.weeklyDropProducts.incrementProductGiftSentCount(body.order!!.firstProductId)
                    WebClient.OrderOrSubscriptionSource.StoreDailyDrop,
                    WebClient.OrderOrSubscriptionSource.StoreWeeklyDrop -> App.injector.weeklyDropProducts.incrementProductGiftSentCount(body.order!!.firstProductId)
                    else -> {}
                }
            }
            // This runs whether or not an order came back, so the request always ends after a
            // valid response.
            stopRequest()
        }
    }

    override fun clear() {
        super.clear()
        // Resetting data makes order, subscription, coffeeStickersCount and clientSecret read null
        // again.
        data = null
    }

    /**
     * Creates an order for a product once the Stripe key is available.
     * Does nothing while a request is already in progress (see [RequestBase.isUpdating]).
     */
    fun requestOrderCreate(
        email: String?,
        paymentMethodId: Long?,
        stripeTokenId: String?,
        deliveryAddressCountry: ProfileType.Store,
        modificationId: Long,
        dropId: Long?,
        merchantId: Long,
        deliveryOptionId: Long,
        bonusPoints: Int?,
        sendOrderCreatedEventToAnalytics: Boolean,
        source: WebClient.OrderOrSubscriptionSource,
        categoryId: Long?,
        pushId: Long?,
        isSubscriptionOnOrderSelected: Boolean
    ) {
        if (isUpdating) return
        // The source is stored before the call, so the handler sees the source of this request and
        // not an earlier one.
        this.source = source
        // The order call is sent only through Stripe's key check. The currency code is read from
        // App.injector when the call is made.
        stripe.requestStripeKeyIfRequired(this) {
            App.injector.webClient.requestOrderCreateForProduct(
                email,
                paymentMethodId,
                stripeTokenId,
                deliveryAddressCountry,
                App.injector.currencyCode,
                modificationId,
                dropId,
                merchantId,
                deliveryOptionId,
                bonusPoints,
                sendOrderCreatedEventToAnalytics,
                source,
                categoryId,
                pushId,
                isSubscriptionOnOrderSelected,
                handler
            )
        }
    }

    /**
     * Creates an order for the given payment intent.
     * Does nothing while a request is already in progress (see [RequestBase.isUpdating]).
     */
    fun requestOrderCreate(paymentIntentId: String, saveCard: Boolean, source: WebClient.OrderOrSubscriptionSource) {
        if (isUpdating) return
        this.source = source
        // This path starts the request directly and skips the Stripe key check.
        startRequest {
            App.injector.webClient.requestOrderCreate(paymentIntentId, saveCard, handler)
        }
    }

    /**
     * This getter and the ones below read the last response, and they are null before a response
     * arrives or after clear.
     */
    val order
        get() = data?.order

    val subscription
        get() = data?.subscription

    val coffeeStickersCount
        get() = data?.coffeeStickersCount

    val clientSecret
        get() = data?.clientSecret
}
