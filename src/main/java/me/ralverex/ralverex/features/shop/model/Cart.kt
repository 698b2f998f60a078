/*
 * Keeps one cart's shared state: a CartContentForCheckout snapshot and a RequestsObserver with
 * which the content refresh and every add or remove request register. The factory methods bind new
 * add and remove requests to this cart, so those requests edit the same snapshot and go through
 * the same observer. abort and clear act on the observer first, then on the content.
 */
package me.ralverex.ralverex.features.shop.model

import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.common.model.RequestsObserver
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore

class Cart {
    val cartContentForCheckout = CartContentForCheckout(this)

    fun abort() {
        requestsObserver.abort()
        cartContentForCheckout.abort()
    }

    fun clear() {
        requestsObserver.clear()
        cartContentForCheckout.clear()
    }

    /**
     * Removes from an items group already held by the caller; delay is measured with
     * CommonUtils.getCurrentTimeMillisForDuration from the moment the request starts.
     */
    fun createCartItemRemoveRequest(
        group: CartContentForCheckoutResponse.ItemsGroup,
        all: Boolean = false,
        instantNotify: Boolean = true,
        delay: Long = 0
    ): CartItemRemoveRequest {
        return CartItemRemoveRequest(this, group, all, instantNotify, delay)
    }

    /**
     * Requires loaded content that has a group for product.id; otherwise one of the two !!
     * operators throws a NullPointerException.
     */
    fun createCartItemRemoveRequest(
        product: ProductInStore,
        all: Boolean = false,
        instantNotify: Boolean = true,
        delay: Long = 0
    ): CartItemRemoveRequest {
        return CartItemRemoveRequest(
            this,
            cartContentForCheckout.data!!.getItemsGroupByProductId(product.id)!!,
            all,
            instantNotify,
            delay
        )
    }

    /**
     * categoryId may be null and is passed to the server call as it is.
     */
    fun createCartItemAddRequest(
        productId: Long,
        productModificationId: Long,
        categoryId: Long?,
        instantNotify: Boolean = true,
        delay: Long = 0
    ): CartItemAddRequest {
        return CartItemAddRequest(this, productId, productModificationId, categoryId, instantNotify, delay)
    }

    val requestsObserver = RequestsObserver()
}
