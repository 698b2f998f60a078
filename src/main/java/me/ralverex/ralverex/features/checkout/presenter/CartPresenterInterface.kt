/*
 * Declares what the cart screen calls on its presenter, on top of the shared store calls and the
 * subscription dialog callbacks. These cover quantity changes per item group, opening a product,
 * subscription toggles, discount choices, and moving on to checkout or back to shopping.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.widget.ImageView
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.BaseStorePresenterInterface

interface CartPresenterInterface : BaseStorePresenterInterface,
        CartFragment.SubscriptionOnOrderDialogListener {
    val editorsChoiceProductsCategory: Category

    fun onCartItemAddClicked(item: CartContentForCheckoutResponse.ItemsGroup)
    fun onCartItemRemoveClicked(item: CartContentForCheckoutResponse.ItemsGroup)
    fun onCartItemRemoveAllClicked(item: CartContentForCheckoutResponse.ItemsGroup)
    fun onProductClicked(product: ProductInStore, category: Category, imageView: ImageView)

    fun onSubscriptionOnOrderInfoClicked()
    fun onSubscriptionOnOrderAddPremiumMembershipCheckedChanged()

    /**
     * The parameter defaults to false, so the cart screen can call it with no argument.
     */
    fun onGetDiscountClicked(withBonuses: Boolean = false)
    fun onLoseDiscountClicked()
    fun onNextClicked()
    fun onContinueShoppingClicked()
}
