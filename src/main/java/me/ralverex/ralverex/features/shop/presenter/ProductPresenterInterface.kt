/*
 * Declares the presenter contract for a product screen: cart-add, free-product, gift-claim and
 * close actions, show and hide callbacks, and the current image position.
 */
package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface ProductPresenterInterface : FragmentPresenterInterface {
    val isBottomNavigationBarVisible: Boolean
    fun onCartAddClicked()
    fun onGetFreeProductClicked()
    fun onCoffeeCardClaimGiftClicked()
    fun onCloseClicked()
    fun onShown()
    fun onHidden()
    fun onHideStart()
    val currentProductImagePosition: Int
}
