/*
 * Creates an order and keeps the response, exposing its fields through getters that stay null
 * until a response arrives or after clear. The overload with payment details skips the call while
 * a request is running and hands the web call to Stripe's requestStripeKeyIfRequired together with
 * this object. The overload taking a payment intent id starts its request directly with no such
 * check. Both share one handler that stores the body and stops the request. The companion method
 * resets cached catalog, cart and checkout data after an order attempt.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.OrderCreateResponse
import me.ralverex.ralverex.features.checkout.model.dto.OrderType
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.profile.model.Profile
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.model.dto.Subscription
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class OrderCreateForCart(private val checkout: Checkout): RequestBase() {
    var data: OrderCreateResponse? = null
        private set
    /**
     * Taken from the injector once, when this object is built.
     */
    private val stripe: Stripe = App.injector.stripe
    private val handler = object : RequestHandlerBaseResponse<OrderCreateResponse>(OrderCreateResponse::class.java, this) {
        override fun onReceiveValidResult(body: OrderCreateResponse) {
            data = body
            stopRequest()
        }
    }

    override fun clear() {
        super.clear()
        data = null
    }

    fun requestOrderCreate(paymentMethodId: Long?, stripeTokenId: String?, deliveryAddressCountry: ProfileType.Store, bonusPoints: Int?, sendOrderCreatedEventToAnalytics: Boolean, pushId: Long?, isSubscriptionOnOrderSelected: Boolean) {
        // A call made while a request is running is dropped, not queued, so its parameters are
        // lost.
        if (!isUpdating()) {
            // Unlike the other overload, the web call goes to stripe as a lambda instead of to
            // startRequest.
            stripe.requestStripeKeyIfRequired(this) { App.injector.webClient.requestOrderCreateForCart(paymentMethodId, stripeTokenId, deliveryAddressCountry, App.injector.currencyCode, bonusPoints, sendOrderCreatedEventToAnalytics, pushId, isSubscriptionOnOrderSelected, handler) }
        }
    }

    /**
     * Has no isUpdating check, so a running request does not block this call.
     */
    fun requestOrderCreate(paymentIntentId: String, requestOrderStatus: Boolean) {
        startRequest { App.injector.webClient.requestOrderCreate(paymentIntentId, requestOrderStatus, handler) }
    }

    /**
     * These getters read through data, so they return null after clear.
     */
    val order: OrderType? get() {
        return data?.order
    }

    val subscription: Subscription? get() {
        return data?.subscription
    }

    val coffeeStickersCount: Int? get() {
        return data?.coffeeStickersCount
    }

    val bonusPoints: Int? get() {
        return data?.bonusPoints
    }

    val clientSecret: String? get() {
        return data?.clientSecret
    }

    companion object {

        /**
         * Every call clears and notifies products, weekly drops, cart content for checkout and the
         * checkout cache.
         */
        fun clearAndNotifyAfterPossibleOrderCreation(isOrderCreated: Boolean, resetSubscriptionSelection: Boolean) {
            App.injector.categories.clearProductsAndNotify()
            App.injector.weeklyDropProducts.clearAndNotify()
            App.injector.cart.cartContentForCheckout.clearAndNotify()
            // Cached checkouts are aborted, cleared and notified but not evicted, so listeners
            // keep their objects.
            App.injector.checkout.checkoutForProductCache.clearAndNotify()
            // Subscription plans and subscriptions are reset only on request, because a failed
            // attempt may keep the selection.
            if (resetSubscriptionSelection) {
                App.injector.subscriptions.subscriptionPlans.clearAndNotify()
                App.injector.subscriptions.subscriptions.clearAndNotify()
            }
            // Only after a created order: the profile is refreshed for signed-in users, and one
            // transaction turns off the subscription-on-order choice and resets the discount
            // dialog's last shown time.
            if (isOrderCreated) {
                if (App.injector.isAuthorized) {
                    App.injector.profile.requestProfile()
                }
                Transaction.transaction {
                    CartPresenter.putIsSubscriptionOnOrderSelectedInTransaction(this, false)
                    CheckoutPresenter.resetSubscriptionOnOrderGetDiscountDialogLastShownTime(this)
                }
            }
        }
    }
}
