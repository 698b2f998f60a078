/*
 * Keeps a cart item-count badge in step with the shared cart-for-checkout request. A listener
 * registered at construction redraws the badge on each state update. The badge view is lateinit,
 * so onViewCreationFinished must run before any redraw.
 */
package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.presenter.BasePresenterInterface
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.view.ProductCountBadgeCircleView

class CartBadgeFeature(
    presenter: BasePresenterInterface
) {

    private val cartContentForCheckout = App.injector.cart.cartContentForCheckout

    private lateinit var productCountView: ProductCountBadgeCircleView

    init {
        presenter.registerRequestListener(cartContentForCheckout, object : RequestBase.Listener {

            override fun onStateUpdated() {
                updateView()
            }
        })
    }

    fun onViewCreationFinished(productCountView: ProductCountBadgeCircleView) {
        this.productCountView = productCountView

        // Requests the cart content, then draws whatever count is already held; a null itemsCount
        // is passed straight to the badge.
        cartContentForCheckout.requestCartContent()

        updateView()
    }

    fun updateView() {
        productCountView.count = cartContentForCheckout.data?.itemsCount
    }
}
