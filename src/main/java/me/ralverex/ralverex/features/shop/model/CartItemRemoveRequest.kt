/*
 * Runs one remove-from-cart operation for an items group: either a single item or every item in
 * the group. It removes the item or items locally first and stops early if nothing was removed.
 * Otherwise it waits out what remains of delay, then sends the cart item ids to the server. On
 * success it reloads the content; on error it discards the local content and reloads.
 */
package me.ralverex.ralverex.features.shop.model

import kotlin.math.max

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.AbortableJob
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody
import me.ralverex.ralverex.utils.CommonUtils

class CartItemRemoveRequest(
    private val cart: Cart,
    private val group: CartContentForCheckoutResponse.ItemsGroup,
    private val all: Boolean,
    private val instantNotify: Boolean,
    private val delay: Long
): RequestBase() {
    private val cartContentForCheckout = cart.cartContentForCheckout

    init {
        observer = cart.requestsObserver.createObserver(this)
    }

    /**
     * Does nothing while this request is already updating.
     */
    fun requestItemRemove() {
        if (!isUpdating) {
            // This is read before the local removal runs, so the id sent is that of the item
            // chosen at that moment.
            val itemToRemove = group.itemToRemove
            val cartItemsIds =
                if (all) {
                    cartContentForCheckout.removeItemAll(group.productId, instantNotify)
                } else {
                    cartContentForCheckout.removeItem(group.productId, instantNotify)?.let { longArrayOf(it) }
                }
            // Null means no content was loaded or nothing matched. In that case no server call is
            // made and this request never starts updating.
            if (cartItemsIds == null) {
                return
            }
            val requestStartTime = CommonUtils.getCurrentTimeMillisForDuration()
            cart.requestsObserver.perform(this) {
                // The local removal's ids only serve as a success check. The ids sent come from
                // group, read when the observer runs this block, or from the item captured
                // earlier.
                val orderItemsIds =
                    if (all) {
                        group.cartItemsIds
                    } else {
                        longArrayOf(itemToRemove.cartItemId)
                    }
                // The wait is computed the same way as for adding: delay minus elapsed time, with
                // a floor of zero.
                AbortableJob(CommonUtils.launchDelayed(max(0L, delay - (CommonUtils.getCurrentTimeMillisForDuration() - requestStartTime))) {
                    App.injector.webClient.requestCartItemRemove(
                        object : RequestHandlerBaseResponseNullBody(this@CartItemRemoveRequest) {
                            override fun onReceiveValidResult() {
                                // Cancels any load still running before requesting content that
                                // reflects the removal.
                                cartContentForCheckout.abort()  //TODO: проверить, нет ли в этом необходимости
                                cartContentForCheckout.requestCartContent()
                                stopRequest()
                            }

                            override fun onError(error: RequestError) {
                                // Restores the server's state, undoing the local removal, before
                                // the base class handles the error.
                                cartContentForCheckout.clearAndRequestCart()
                                super.onError(error)
                            }
                        },
                        *orderItemsIds
                    )
                })
            }
        }
    }
}
