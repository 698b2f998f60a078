/*
 * Declares the store screen's presenter contract on top of the base store presenter. It covers
 * product lookup by category, product clicks from categories and weekly drops (each passing the
 * tapped image), scroll callbacks, subscription, bundle, flash-sale and lifestyle banner taps, and
 * scrolling to the invite-friends category.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.widget.ImageView

import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct

interface StorePresenterInterface : BaseStorePresenterInterface {
    fun getProductsInCategory(category: Category): ProductsInStore
    /**
     * Unlike getProductsInCategory, this can return null.
     */
    fun initProductsInCategory(category: Category): ProductsInStore?
    fun onProductClicked(product: ProductInStore, category: Category, image: ImageView)
    fun onProductClicked(product: WeeklyDropProduct, image: ImageView)
    fun onScrolledToBottom()
    /**
     * The category is nullable, so implementations must handle a scroll with no current category.
     */
    fun onScrolled(category: Category?)
    fun onSubscriptionBannerClicked()
    fun onSubscriptionBundleBannerClicked()
    fun onSubscriptionBannerClickedFromAdapter()
    fun onFlashSaleBannerClicked()
    fun onLifestyleBannerClicked()
    fun scrollToInviteFriendsCategory()
}
