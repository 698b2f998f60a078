/*
 * Declares the navigation and dialog entry points shared by presenters: moving to and from the
 * delivery address, opening a product, the buy-2-items screen and the spin-and-win flow. It also
 * exposes a Google Pay feature object. The interface extends PresenterInterface, so anyone
 * implementing it must provide that contract as well.
 */
package me.ralverex.ralverex.features.common.presenter

import android.widget.ImageView
import me.ralverex.ralverex.features.checkout.presenter.GooglePayFeature
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

interface CommonPresenterInterface : PresenterInterface {
    val googlePayFeature: GooglePayFeature

    fun moveToDeliveryAddress()
    fun moveFromDeliveryAddress()
    fun moveToCheckoutFromDeliveryAddress()
    /**
     * The last three default to null, so callers that only open a product can leave them out.
     */
    fun moveToProduct(
        product: ProductInStore,
        imageView: ImageView,
        categoryId: Long?,
        categoryName: String?,
        source: WebClient.OrderOrSubscriptionSource,
        isNewUser: Boolean,
        isCoffeeProduct: Boolean,
        coffeeStickersCount: Int? = null,
        buy2ItemsDiscountInDollars: Int? = null,
        buy2ItemsProductsInCart: Int? = null
    )
    fun moveToBuy2Items()
    fun closeBuy2Items()

    /**
     * The two flags are passed through unchanged, so what closing or opening means is left to the
     * implementation.
     */
    fun moveBackFromSpinAndWinCheckout(close: Boolean, open: Boolean)
    fun showSpinAndWinDialog(isFromCart: Boolean, count: Int, remaining: Int, source: Analytics.SpinAndWinSource)
}
