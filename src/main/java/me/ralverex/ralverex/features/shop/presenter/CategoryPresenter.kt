/*
 * Presents one store category screen, chosen by the categoryId and isFromCatalog arguments. It
 * loads the category's products page by page through a ProductsInStore request from the shared
 * categories model, and takes the category and its breadcrumb trail from the same model, pushing
 * both to CategoryFragment. Content shows only once products and category are both loaded. Back
 * navigation climbs the breadcrumbs unless the screen came from the catalog.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import android.widget.ImageView
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.CategoryFragment
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinSmallWheelFeature
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

class CategoryPresenter : BaseStorePresenter(), CategoryPresenterInterface {

    companion object {
    }

    private var categoryId = 0L
    private var isFromCatalog = false
    private var category: Category? = null
    private var breadcrumbs: List<Category>? = null

    private lateinit var fragment: CategoryFragment
    private lateinit var products: ProductsInStore
    private lateinit var spinAndWinFeature: SpinAndWinSmallWheelFeature

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        fragment = getFragment() as CategoryFragment

        categoryId = arguments.getLong("categoryId")
        isFromCatalog = arguments.getBoolean("isFromCatalog")

        products = categories.getProductsInCategory(categoryId)

        spinAndWinFeature = SpinAndWinSmallWheelFeature(this, Analytics.SpinAndWinSource.Category, object : SpinAndWinSmallWheelFeature.Listener {

            override fun showSpinAndWinDialog(showSpinsIncreasedDialog: Boolean, totalSpins: Int, spinsAdded: Int, source: Analytics.SpinAndWinSource) {
                presenter.showSpinAndWinDialog(showSpinsIncreasedDialog, totalSpins, spinsAdded, source)
            }

            override fun moveToBuy2Items() {
                presenter.moveToBuy2Items()
            }
        })
    }

    override fun onViewCreationFinished(bundle: Bundle?) {
        super.onViewCreationFinished(bundle)

        spinAndWinFeature.onViewCreationFinished(fragment.viewSpinAndWinWheel, fragment.viewSpinAndWinCheckout)
    }

    override fun onStart() {
        super.onStart()

        // Fetches the products request again on every start and registers productsListener before
        // startIfRequired, so updates from the start reach the fragment; updateProducts then draws
        // any pages already held.
        products = categories.getProductsInCategory(categoryId)
        registerRequestListener(products, productsListener)
        products.startIfRequired(categoryId)

        updateProducts()
    }

    override fun isContentVisible(): Boolean {
        // Also waits for both the product list and the resolved category, so a category that
        // updateCategories never found keeps the content hidden.
        return super.isContentVisible() && products.products != null && category != null
    }

    override fun updateContentVisibility() {
        super.updateContentVisibility()

        fragment.setBreadcrumbsVisibility(category != null)
        fragment.setCategoriesVisibility(category?.children?.isNotEmpty() == true)
    }

    override fun isProgressVisible(): Boolean {
        // && binds tighter than ||, so this adds progress only while no products are held and the
        // request is updating; once products exist, further page loads do not show it.
        return super.isProgressVisible() || products.products == null && products.isUpdating()
    }

    /**
     * Requires the category and weeklyDropProducts data to be loaded, since both are
     * force-unwrapped.
     */
    override fun onProductClicked(product: ProductInStore, imageView: ImageView) {
        presenter.moveToProduct(product,
            imageView,
            categoryId,
            category!!.nameClean,
            WebClient.OrderOrSubscriptionSource.Store,
            weeklyDropProducts.data!!.isNewUser,
            false)
    }

    override fun onCartAddClicked(product: ProductInStore) {
        onCartAddClicked(product, category!!)
    }

    override fun onScrolledToBottom() {
        products.requestNextPageIfPossible()
    }

    override fun updateCategories() {
        if (categories.categories != null) {
            // Returns early, keeping the previous category and breadcrumbs, when the model has no
            // entry for categoryId.
            val categoryAndBreadcrumbs = categories.getCategory(categoryId) ?: return

            category = categoryAndBreadcrumbs.first
            breadcrumbs = categoryAndBreadcrumbs.second

            fragment.updateBreadcrumbs(breadcrumbs!!)
            fragment.updateCategories(category!!.children)
        }
    }

    private fun updateProducts() {
        if (products.products != null) {
            // Passes sync, the current page and a fixed 50 together with the full product list.
            fragment.updateProducts(products.sync,
                products.currentPage,
                50,
                products.products!!)
        }
    }

    override fun updateIsProductsInCart() {
        super.updateIsProductsInCart()

        fragment.updateIsProductsInCart()
    }

    override fun requestMinimumContentIfRequired() {
        super.requestMinimumContentIfRequired()

        // Starts a page only when nothing is held, so repeated calls do not load extra pages.
        if (products.products == null) {
            products.requestNextPageIfPossible()
        }
    }

    private val productsListener = object : RequestBase.Listener {

        override fun onStateUpdated() {
            updateProducts()
        }

        override fun onError(error: RequestError) {
            // The retry action requests the next product page and then reruns the minimum-content
            // check.
            fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                products.requestNextPageIfPossible()
                requestMinimumContentIfRequired()
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    override fun onBackPressed(): Boolean {
        // Example: with breadcrumbs [A, B, C] and not opened from the catalog, index 1 (B) is
        // opened; with one breadcrumb, none, or a catalog origin, the fragment is popped instead.
        // False is returned either way.
        if (breadcrumbs != null && breadcrumbs!!.size > 1 && !isFromCatalog) {
            onCategoryClicked(breadcrumbs!![breadcrumbs!!.size - 2], false)
        } else {
            activity.popFragmentFromStack(true)
        }
        return false
    }

    override fun onCategoryBreadcrumbClicked(category: Category) {
        // Tapping the breadcrumb of the category already shown does nothing.
        if (categoryId != category.id) {
            onCategoryClicked(category, false)
        }
    }

    override fun onCategoryBreadcrumbAllClicked() {
        activity.popFragmentFromStack(true)
    }

    override fun onCategoryCategoriesClicked(category: Category) {
        onCategoryClicked(category, false)
    }

    override fun checkClick(): Boolean {
        // Also reports true while a fragment tagged product is in the current stack.
        return super.checkClick() || activity.findFragmentByTagInCurrentStackNullable("product") != null
    }
}
