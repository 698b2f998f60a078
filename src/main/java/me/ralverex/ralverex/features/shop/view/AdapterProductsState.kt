package me.ralverex.ralverex.features.shop.view

import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore

/**
 * A snapshot of one category's ProductsInStore as an adapter last showed it. The model's list keeps
 * growing as pages arrive, so the adapter keeps its own copy and compares sync and page to tell an
 * appended page from a replaced list.
 */
class AdapterProductsState(productsInStore: ProductsInStore? = null) {

    private var sync = 0
    private var page: Int? = null
    private var products: List<ProductInStore>? = null

    /**
     * The carousel's first visible product, kept here so a rebound carousel scrolls back to it.
     */
    var firstVisibleItemPosition = 0

    init {
        if (productsInStore != null) {
            set(productsInStore)
        }
    }

    constructor(state: AdapterProductsState) : this(null as ProductsInStore?) {
        sync = state.sync
        page = state.page
        products = state.products
        firstVisibleItemPosition = state.firstVisibleItemPosition
    }

    private fun set(productsInStore: ProductsInStore) {
        sync = productsInStore.sync
        page = productsInStore.currentPage
        products = productsInStore.products?.toList()
    }

    /**
     * Takes the model's current products. A carousel adapter that shows this state is told what
     * changed: the new items for an appended page, else the whole list. A null store leaves no
     * products, as the constructor's null does.
     */
    fun update(productsInStore: ProductsInStore?, adapter: EditorsChoiceProductsCarouselAdapter? = null) {
        if (productsInStore == null) {
            products = null
            firstVisibleItemPosition = 0
            adapter?.notifyDataSetChanged()
            return
        }
        val isMore = isPossibleToAdd(productsInStore.sync, productsInStore.currentPage)
        val prevProductsCount = productsCount
        set(productsInStore)
        if (!isMore) {
            // A replaced list starts the carousel again from its first product.
            firstVisibleItemPosition = 0
        }
        if (adapter != null) {
            if (isMore && productsCount > prevProductsCount) {
                adapter.notifyItemRangeInserted(prevProductsCount, productsCount - prevProductsCount)
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun isSyncAndCurrentPageEquals(sync: Int, page: Int?): Boolean = this.sync == sync && this.page == page

    /**
     * True when the model holds the same list with a later page, so the new products follow the
     * shown ones.
     */
    fun isPossibleToAdd(sync: Int, page: Int?): Boolean =
        this.sync == sync && products != null && this.page != null && page != null && page > this.page!!

    val isProductsNull: Boolean
        get() = products == null

    val isProductsEmptyOrNull: Boolean
        get() = products.isNullOrEmpty()

    val productsCount: Int
        get() = products?.size ?: 0

    fun getProduct(position: Int): ProductInStore = products!![position]
}
