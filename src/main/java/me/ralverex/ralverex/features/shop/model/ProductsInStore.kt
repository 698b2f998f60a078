/*
 * Loads the products of a set of category ids from the web client page by page, 50 per request,
 * and keeps them in memory. startIfRequired resets all state and asks for page 0 when the ids
 * change, or when nothing is loaded and no request is running. requestNextPageIfPossible then
 * fetches further pages until the server reports the last one. The handler appends each page and
 * records its ids; a repeated id discards everything and reloads from page 0. sync grows by one on
 * every reset.
 */
package me.ralverex.ralverex.features.shop.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.model.dto.ProductsInStoreResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.utils.mapCapacity

class ProductsInStore(
        initialSync: Int
) : RequestBase() {

    //region Lifecycle

    override fun clear() {
        categoryIds = null
        clearProducts()
    }

    /**
     * Keeps categoryIds, so a later requestNextPageIfPossible reloads the same categories starting
     * again at page 0.
     */
    fun clearProducts() {
        super.clear()
        clearFromMemoryOnDuplicates()
        sync++
    }

    private fun clearFromMemoryOnDuplicates() {
        productsList = null
        productIds = null
        isLastPage = false
        currentPageIndex = -1
    }

    //endregion


    //region Start

    fun startIfRequired(vararg categoryIds: Long) {
        // && binds before ||, so a reload runs when the ids differ by content or order. It also
        // runs when the ids match but no list exists and no request is running.
        if (this.categoryIds?.contentEquals(categoryIds) != true || productsList == null && !isUpdating) {
            abortRequest()
            clear()
            this.categoryIds = categoryIds
            requestNextPage()
        }
    }

    fun requestNextPageIfPossible() {
        if (!isUpdating && (productsList == null || !isLastPage) && categoryIds != null) {
            requestNextPage()
        }
    }

    //endregion


    //region Load logic

    private fun requestNextPage() {
        // The page asked for is one past the last accepted page, so the -1 left by a reset gives
        // page 0.
        continueRequest(
                App.injector.webClient.requestProductsInCategory(
                        App.injector.currencyCode,
                        currentPageIndex + 1,
                        50,
                        handler,
                        *categoryIds!!
                )
        )
    }

    private val handler = object : RequestHandlerBaseResponse<ProductsInStoreResponse>(ProductsInStoreResponse::class.java, this) {
        override fun onReceiveValidResult(result: ProductsInStoreResponse) {
            if (productsList == null) {
                productsList = ArrayList(result.products.size)
                productIds = HashSet(result.products.size.mapCapacity())
            }
            isLastPage = result.isLastPage
            // The page is appended before the duplicate scan, so a page with a repeated id is
            // still thrown away with the rest by clearFromMemoryOnDuplicates.
            productsList!!.addAll(result.products)
            for (product in result.products) {
                if (!productIds!!.contains(product.id)) {
                    productIds!!.add(product.id)
                } else {
                    // A product came twice: drop everything loaded so far and start over
                    clearFromMemoryOnDuplicates()
                    sync++
                    requestNextPage()
                    return
                }
            }

            // Advanced only for an accepted page: after the first page the index goes from -1 to
            // 0, currentPage becomes 0, and the next request asks for page 1.
            currentPageIndex++
            stopRequest()
        }
    }

    //endregion


    //region Fields

    var sync = initialSync
        private set

    private var categoryIds: LongArray? = null
    private var productsList: MutableList<ProductInStore>? = null
    private var productIds: MutableSet<Long>? = null
    private var currentPageIndex = -1
    private var isLastPage = false

    val currentPage: Int?
        get() = if (currentPageIndex == -1) null else currentPageIndex

    val products: List<ProductInStore>?
        get() = productsList

    //endregion

    companion object
}
