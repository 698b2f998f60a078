/*
 * Declares the store presenter contract: checking whether a product id is already in the cart,
 * adding a product with its category, and opening the cart.
 */
package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore

interface BaseStorePresenterInterface : FragmentPresenterInterface {

    fun isProductInCart(productId: Long): Boolean

    fun onCartAddClicked(product: ProductInStore, category: Category)

    fun onProceedToCartClicked()
}
