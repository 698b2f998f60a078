/*
 * Holds the latest checkout cart response and reloads it from the server. It also applies local
 * add and remove edits to the loaded data, so listeners see a change before the server confirms
 * it. Through RequestBase it tracks the updating state and notifies listeners. It sends its own
 * load through the cart's RequestsObserver. It remembers the bonus points and subscription flag of
 * the last load, so a repeated identical call made while a load is running does nothing.
 * CartItemAddRequest and CartItemRemoveRequest edit the data first, then abort and reload it once
 * the server replies.
 */
package me.ralverex.ralverex.features.shop.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.model.dto.Subscriptions
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class CartContentForCheckout(private val cart: Cart): RequestBase() {
    var data: CartContentForCheckoutResponse? = null
        private set
    /**
     * These hold the parameters of the last load; requestCartContent compares against them.
     */
    private var bonusPoints: Int? = null
    private var isSubscriptionSelected: Boolean? = null

    /**
     * With individual false, only the value is stored and nobody is notified. With true, any
     * running load is cancelled, the request state is reset and listeners are notified.
     */
    fun setData(value: CartContentForCheckoutResponse?, individual: Boolean) {
        data = value
        if (individual) {
            abort()  //TODO: проверить, нет ли в этом необходимости
            super.clear()
            notifyListeners()
        }
    }

    /**
     * Also clears the remembered load parameters, so the next load is not compared against old
     * values.
     */
    override fun clear() {
        super.clear()
        data = null
        bonusPoints = null
        isSubscriptionSelected = null
    }

    /**
     * The order is: cancel the running load, wipe data and parameters, then notify, so listeners
     * see an empty cart.
     */
    fun clearAndNotify() {
        abort()
        clear()
        notifyListeners()
    }

    /**
     * The add and remove error handlers use this to drop local edits and load the server's state
     * again.
     */
    fun clearAndRequestCart() {
        abort()
        clear()
        notifyListeners()
        requestCartContent()
    }

    /**
     * Returns the item created by data.addItem. The result is null when no content is loaded or
     * addItem returns null, and then no one is notified.
     */
    fun addItem(productId: Long, instantNotify: Boolean): CartContentForCheckoutResponse.Item? {
        val data = data
        return if (data != null) {
            val addedItem = data.addItem(productId)
            if (addedItem != null && instantNotify) {
                abort()
                resetError()
                notifyListeners()
            }
            addedItem
        } else null
    }

    /**
     * Returns the cart item id of the removed entry, or null when nothing was loaded or removed.
     */
    fun removeItem(productId: Long, instantNotify: Boolean): Long? {
        val data = data
        return if (data != null) {
            val removedItemCartItemId = data.removeItem(productId)
            if (removedItemCartItemId != null && instantNotify) {
                abort()
                resetError()
                notifyListeners()
            }
            removedItemCartItemId
        } else null
    }

    /**
     * Returns the cart item ids of every removed entry for the product, or null, as removeItem
     * does.
     */
    fun removeItemAll(productId: Long, instantNotify: Boolean): LongArray? {
        val data = data
        return if (data != null) {
            val removedItemsCartItemIds = data.removeItemAll(productId)
            if (removedItemsCartItemIds != null && instantNotify) {
                abort()  //TODO: проверить, нет ли в этом необходимости
                resetError()
                notifyListeners()
            }
            removedItemsCartItemIds
        } else null
    }

    /**
     * The default subscription flag is worked out again on every call from CartPresenter and
     * Router.
     */
    @JvmOverloads
    fun requestCartContent(
        bonusPoints: Int? = null,
        isSubscriptionSelected: Boolean = CartPresenter.isSubscriptionOnOrderSelected && Router.isMoveToStoreAllowed()
    ) {
        // Example: a load with (null, false) is running; calling again with (null, false) does
        // nothing. Calling with (100, false) aborts the running load and starts a new one.
        if (!isUpdating || this.bonusPoints != bonusPoints || this.isSubscriptionSelected != isSubscriptionSelected) {
            if (isUpdating) {
                abortRequest()
            }
            this.bonusPoints = bonusPoints
            this.isSubscriptionSelected = isSubscriptionSelected
            cart.requestsObserver.perform(this) {
                App.injector.webClient.requestCartContentForCheckout(
                    ProfileType.Store.WW,
                    App.injector.currencyCode,
                    bonusPoints,
                    null,
                    isSubscriptionSelected,
                    object :
                        RequestHandlerBaseResponse<CartContentForCheckoutResponse>(CartContentForCheckoutResponse::class.java, this@CartContentForCheckout) {
                        // Stores the response and passes its subscription and plans to the
                        // app-wide subscription plans, then ends the updating state.
                        override fun onReceiveValidResult(result: CartContentForCheckoutResponse) {
                            data = result
                            App.injector.subscriptions.subscriptionPlans.setSubscription(Subscriptions(result.subscription, result.plans))
                            stopRequest()
                        }
                    }
                )
            }
        }
    }
}
