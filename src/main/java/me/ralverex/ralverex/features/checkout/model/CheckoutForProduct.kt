/*
 * Holds the checkout quote for one product variant, merchant, delivery option and source, fetching
 * it through the web client and keeping the response in data. requestCheckout remembers the bonus
 * points and subscription flag it sent, so a call made while a request is running restarts it only
 * when those differ. On a valid response the handler stores the body, pushes its subscription and
 * plans into the shared subscription plans, then stops the request. setData lets callers put a
 * response in directly and, when broadcasting, cancel any running request and notify listeners.
 */
package me.ralverex.ralverex.features.checkout.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.CheckoutForProductResponse
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.model.dto.Subscriptions
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.network.WebClient

class CheckoutForProduct(
    private val modificationId: Long,
    private val merchantId: Long,
    private val deliveryOptionId: Long,
    private val source: WebClient.OrderOrSubscriptionSource,
) : RequestBase() {
    var data: CheckoutForProductResponse? = null
        private set
    private var bonusPoints: Int? = null
    private var isSubscriptionSelected: Boolean? = null
    /**
     * Built once per instance and passed to every request, so each valid result lands in this
     * object's data.
     */
    private val handler = object : RequestHandlerBaseResponse<CheckoutForProductResponse>(CheckoutForProductResponse::class.java, this) {
        override fun onReceiveValidResult(body: CheckoutForProductResponse) {
            this@CheckoutForProduct.data = body
            // Each successful checkout overwrites the app-wide subscription plans with this
            // product's subscription and plans.
            App.injector.subscriptions.subscriptionPlans.setSubscription(Subscriptions(body.subscription, body.plans))
            stopRequest()
        }
    }

    /**
     * With broadcast false only data changes: no request is aborted and no listener hears about
     * it.
     */
    fun setData(data: CheckoutForProductResponse?, broadcast: Boolean) {
        this.data = data
        if (broadcast) {
            abort()
            // Calls super.clear rather than the override below, because the override would erase
            // the data just set.
            super.clear()
            this.notifyListeners()
        }
    }

    /**
     * Also forgets the parameters of the last request along with its result.
     */
    override fun clear() {
        super.clear()
        data = null
        bonusPoints = null
        isSubscriptionSelected = null
    }

    /**
     * JvmOverloads generates Java overloads for the defaults; the default subscription flag is
     * worked out again on every call from CartPresenter and Router.
     */
    @JvmOverloads
    fun requestCheckout(bonusPoints: Int? = null, isSubscriptionSelected: Boolean = CartPresenter.isSubscriptionOnOrderSelected && Router.isMoveToStoreAllowed()) {
        // A running request with the same parameters is left alone
        if (!isUpdating() || (this.bonusPoints != bonusPoints) || (this.isSubscriptionSelected != isSubscriptionSelected)) {
            // Example: a request with bonusPoints 100 is running and a call arrives with 200, so
            // the old one is aborted and a new one starts with 200.
            if (isUpdating()) {
                abortRequest()
            }
            // Stored before starting so the next call compares against this request's parameters.
            this.bonusPoints = bonusPoints
            this.isSubscriptionSelected = isSubscriptionSelected
            startRequest { App.injector.webClient.requestCheckoutForProduct(ProfileType.Store.WW, App.injector.currencyCode, modificationId, merchantId, deliveryOptionId, bonusPoints, null, source, isSubscriptionSelected, handler) }
        }
    }
}
