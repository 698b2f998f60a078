/*
 * Shows a store category screen made of a breadcrumb row, a row of subcategories and a product
 * list, each a RecyclerView with its own adapter. The presenter built in createPresenter pushes
 * data down through the visibility and update methods. The adapters call back through the three
 * listener interfaces, and those callbacks pass user actions on to that presenter. createPresenter
 * must run before any callback and onViewBound before any update call, because each fills lateinit
 * fields. Clicks pass through checkClick first, while cart lookups and scroll-to-bottom events go
 * straight to the presenter.
 */
package me.ralverex.ralverex.features.shop.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.CategoryPresenter
import me.ralverex.ralverex.features.shop.presenter.CategoryPresenterInterface
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView
import me.ralverex.ralverex.utils.CommonUtils

class CategoryFragment : BaseStoreFragment(), CategoryAdapter.Listener,
    CategoryBreadcrumbsAdapter.Listener, CategoryCategoriesAdapter.Listener {
    @BindView(R.id.list)
    lateinit var list: RecyclerView

    @BindView(R.id.list_breadcrumbs)
    lateinit var listBreadcrumbs: RecyclerView

    @BindView(R.id.list_categories)
    lateinit var listCategories: RecyclerView

    @BindView(R.id.view_spin_and_win_checkout)
    lateinit var viewSpinAndWinCheckout: View

    @BindView(R.id.view_spin_and_win_wheel)
    lateinit var viewSpinAndWinWheel: SpinAndWinWheelView

    /**
     * Assigned only in createPresenter, so every listener callback below throws if it runs before
     * that call.
     */
    private lateinit var presenter: CategoryPresenterInterface

    private lateinit var adapterBreadcrumbs: CategoryBreadcrumbsAdapter
    private lateinit var adapterCategories: CategoryCategoriesAdapter
    private lateinit var adapter: CategoryAdapter

    override fun createPresenter(): CategoryPresenterInterface {
        presenter = CategoryPresenter()
        return presenter
    }

    override fun getViewContentId() = R.id.list

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup =
        inflater.inflate(R.layout.category, container, false) as ViewGroup

    /**
     * The breadcrumb and category adapters get this fragment through setListener, while the
     * product adapter takes it in its constructor. Both spin-and-win views then get an 8dp bottom
     * margin through updateMarginsIfRequired.
     */
    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)

        adapterBreadcrumbs = CategoryBreadcrumbsAdapter(listBreadcrumbs)
        listBreadcrumbs.adapter = adapterBreadcrumbs
        adapterBreadcrumbs.setListener(this)
        adapterCategories = CategoryCategoriesAdapter(listCategories)
        listCategories.adapter = adapterCategories
        adapterCategories.setListener(this)
        adapter = CategoryAdapter(list, this)
        list.adapter = adapter
        viewSpinAndWinWheel.updateMarginsIfRequired(
            bottom = CommonUtils.dpToPx(context, 8)
        )
        viewSpinAndWinCheckout.updateMarginsIfRequired(
            bottom = CommonUtils.dpToPx(context, 8)
        )
    }

    /**
     * Pads the app bar's top by the window's top inset. windowInsetTop must already be non-null,
     * because the !! throws otherwise.
     */
    override fun updateWindowInsets() {
        appBarLayout.updatePadding(
            top = activity.windowInsetTop!!
        )
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row takes no layout space;
     * setCategoriesVisibility does the same.
     */
    fun setBreadcrumbsVisibility(visibility: Boolean) {
        listBreadcrumbs.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setCategoriesVisibility(visibility: Boolean) {
        listCategories.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun updateBreadcrumbs(breadcrumbs: List<Category>) {
        adapterBreadcrumbs.updateBreadcrumbs(breadcrumbs)
    }

    fun updateCategories(categories: List<Category>) {
        adapterCategories.updateCategories(categories)
    }

    /**
     * Hands the paging state straight to the product adapter; productsCount and products may be
     * null, and CategoryAdapter.update decides how that is shown.
     */
    fun updateProducts(page: Int, productsCount: Int?, totalPagesWithProducts: Int, products: List<ProductInStore>?) {
        adapter.update(page, productsCount, totalPagesWithProducts, products)
    }

    /**
     * Asks the product adapter to refresh its in-cart state; the fragment answers per-product
     * queries through isProductInCart, which defers to the presenter.
     */
    fun updateIsProductsInCart() {
        adapter.updateIsProductsInCart()
    }


    // CategoryBreadcrumbsAdapter.Listener

    override fun onCategoryBreadcrumbClicked(category: Category) {
        // When checkClick() returns true the click is dropped and never reaches the presenter;
        // every click callback below uses the same guard.
        if (checkClick()) return
        presenter.onCategoryBreadcrumbClicked(category)
    }

    override fun onCategoryBreadcrumbAllClicked() {
        if (checkClick()) return
        presenter.onCategoryBreadcrumbAllClicked()
    }


    // CategoryCategoriesAdapter.Listener

    override fun onCategoryCategoriesClicked(category: Category) {
        if (checkClick()) return
        presenter.onCategoryCategoriesClicked(category)
    }


    // CategoryAdapter.Listener

    override fun onProductClicked(product: ProductInStore, imageView: ImageView) {
        if (checkClick()) return
        presenter.onProductClicked(product, imageView)
    }

    override fun onCartAddClicked(product: ProductInStore) {
        if (checkClick()) return
        presenter.onCartAddClicked(product)
    }

    override fun onProceedToCartClicked() {
        if (checkClick()) return
        presenter.onProceedToCartClicked()
    }

    /**
     * Unlike the click callbacks, this query and onScrolledToBottom skip checkClick and reach the
     * presenter on every call.
     */
    override fun isProductInCart(idProduct: Long): Boolean = presenter.isProductInCart(idProduct)

    override fun onScrolledToBottom() {
        presenter.onScrolledToBottom()
    }
}
