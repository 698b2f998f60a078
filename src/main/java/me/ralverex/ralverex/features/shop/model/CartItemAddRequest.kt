/*
 * Runs one add-to-cart operation. It first adds the item locally, then waits out what remains of
 * delay and calls the server. On success it copies the server's cart item id into the local item
 * and reloads the cart content. On error it discards the local content and reloads it. The request
 * registers with the cart's RequestsObserver when it is built.
 */
package me.ralverex.ralverex.features.shop.model

import kotlin.math.max

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.AbortableJob
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.shop.model.dto.CartItemAddResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.utils.CommonUtils

class CartItemAddRequest(
    private val cart: Cart,
    val productId: Long,
    val productModificationId: Long,
    val categoryId: Long?,
    private val instantNotify: Boolean,
    private val delay: Long
): RequestBase() {
    /**
     * This is the cart's shared content object, captured once, so the local edits and the reloads
     * affect what every cart listener sees.
     */
    private val cartContentForCheckout = cart.cartContentForCheckout

    init {
        observer = cart.requestsObserver.createObserver(this)
    }

    fun requestCartItemAdd() {
        // A second call made while this request is updating is ignored, so it cannot add a second
        // local copy of the item.
        if (!isUpdating) {
            // The result is null when no content is loaded; the server call is still made.
            val cartItem = cartContentForCheckout.addItem(productId, instantNotify)
            val requestStartTime = CommonUtils.getCurrentTimeMillisForDuration()
            cart.requestsObserver.perform(this) {
                // The wait is the delay minus the time already spent, and never below zero.
                // Example: with a delay of 500 and 120 spent, it waits 380; with 600 spent, it
                // waits 0. The job is wrapped so the observer can cancel it.
                AbortableJob(CommonUtils.launchDelayed(max(0L, delay - (CommonUtils.getCurrentTimeMillisForDuration() - requestStartTime))) {
                    App.injector.webClient.requestCartItemAdd(
                        productId,
                        productModificationId,
                        categoryId,
                        object :
                            RequestHandlerBaseResponse<CartItemAddResponse>(CartItemAddResponse::class.java, this@CartItemAddRequest) {
                            override fun onReceiveValidResult(result: CartItemAddResponse) {
                                // The local item keeps a placeholder id until the server returns
                                // the real one.
                                cartItem?.let {
                                    it.cartItemId = result.cartItemId
                                    it.isFakeCartItemId = false
                                }
                                // Cancels any load still running, whose response predates this
                                // add, before loading fresh content with the default parameters.
                                cartContentForCheckout.abort()  //TODO: проверить, нет ли в этом необходимости
                                cartContentForCheckout.requestCartContent()
                                stopRequest()
                            }

                            override fun onError(error: RequestError) {
                                // Drops the local edit and reloads before the base class handles
                                // the error.
                                cartContentForCheckout.clearAndRequestCart()
                                super.onError(error)
                            }
                        }
                    )
                })
            }
        }
    }
}
