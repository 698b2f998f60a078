/*
 * Extends the store presenter contract with category-screen callbacks: product taps with the
 * tapped image view, cart adds without a category, scrolling to the bottom, and breadcrumb and
 * subcategory taps.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.widget.ImageView
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore

interface CategoryPresenterInterface : BaseStorePresenterInterface {

    fun onProductClicked(product: ProductInStore, imageView: ImageView)
    fun onCartAddClicked(product: ProductInStore)
    fun onScrolledToBottom()

    fun onCategoryBreadcrumbClicked(category: Category)
    fun onCategoryBreadcrumbAllClicked()
    fun onCategoryCategoriesClicked(category: Category)
}
