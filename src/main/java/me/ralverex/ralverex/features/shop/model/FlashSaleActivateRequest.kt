/*
 * Activates a flash sale with one request and, on success or failure alike, has the weekly-drop
 * products and the checkout cart clear and reload. Only success calls stopRequest here; the error
 * path defers to the base handler's onError.
 */
package me.ralverex.ralverex.features.shop.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class FlashSaleActivateRequest : RequestBase() {
    fun requestFlashSaleActivate() {
        startRequest {
            App.injector.webClient.requestFlashSaleActivate(object : RequestHandlerBaseResponseNullBody(this@FlashSaleActivateRequest) {
                override fun onReceiveValidResult() {
                    clear()
                    stopRequest()
                }

                override fun onError(error: RequestError) {
                    clear()

                    // Reloads start before the base error handling runs.
                    super.onError(error)
                }

                fun clear() {
                    App.injector.weeklyDropProducts.clearAndRequestWeeklyDropProducts()
                    App.injector.cart.cartContentForCheckout.clearAndRequestCart()
                }
            })
        }
    }
}
