/*
 * Loads the store's category tree through the request lifecycle inherited from RequestBase, splits
 * it into home and catalog groups, and keeps one ProductsInStore per category id in a map filled
 * on demand. The home lists, getCategory and prefetching stay null or empty until
 * requestCategories has succeeded. The weekly-deals category id is kept in a preference, so its
 * products can be requested before the category list arrives. clear drops every derived list and
 * the product map, and bumps sync so holders created afterwards get a new value.
 */
package me.ralverex.ralverex.features.shop.model

import java.util.ArrayDeque
import java.util.Deque

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.model.dto.CategoriesResponse
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class Categories : RequestBase() {
    /**
     * Passed to each new ProductsInStore and raised by 65536 on every clear, so holders made after
     * a clear carry a different value from those made before.
     */
    var sync = 0
        private set
    var categories: List<Category>? = null
        private set
    var catalogCategories: List<Category>? = null
        private set
    var homeCategories: List<Category>? = null
        private set
    var allHomeCategories: List<Category>? = null
        private set
    var weeklyDealsCategory: Category? = null
        private set
    var newArrivalsCategory: Category? = null
        private set
    var topSellingCategory: Category? = null
        private set

    /**
     * Holds the weekly-deals id from the last successful response; it is read before the category
     * request starts.
     */
    val weeklyDealsCategoryIdPreference = App.injector.getLongPreference("storeWeeklyDealsCategoryId", null)
    /**
     * Keyed by category id as a string, so the Long overloads share entries with the String one:
     * 42L and "42" map to one holder.
     */
    private val productsInCategoryMap = HashMap<String, ProductsInStore>()

    override fun abort() {
        super.abort()

        // Aborts in-flight product loads but keeps their holders in the map.
        productsInCategoryMap.values.forEach { it.abort() }
    }

    /**
     * Unlike clear, keeps the holders in the map, empties each one and notifies its listeners.
     */
    fun clearProductsAndNotify() {
        productsInCategoryMap.values.forEach {
            it.abort()
            it.clearProducts()
            it.notifyListeners()
        }
    }

    override fun clear() {
        super.clear()

        categories = null
        weeklyDealsCategory = null
        newArrivalsCategory = null
        topSellingCategory = null
        homeCategories = null
        allHomeCategories = null
        catalogCategories = null
        productsInCategoryMap.clear()
        sync += 65536
    }

    fun requestCategories() {
        // A call while a request is in flight is ignored, weekly deals prefetch included.
        if (isUpdating()) {
            return
        }

        // Uses the id stored by an earlier response, so deals products load alongside the category
        // request.
        requestWeeklyDealsProductsIfPossible()

        startRequest {
            App.injector.webClient.requestCategories(ProfileType.Store.WW, object : RequestHandlerBaseResponse<CategoriesResponse>(
                CategoriesResponse::class.java, this@Categories) {

                override fun onReceiveValidResult(body: CategoriesResponse) {
                    this@Categories.categories = body.categories

                    val categories = body.categories

                    // If several categories share a type, the first one in the response wins.
                    weeklyDealsCategory = categories.firstOrNull { it.type === Category.Type.WeeklyDeals }
                    newArrivalsCategory = categories.firstOrNull { it.type === Category.Type.NewArrivals }
                    topSellingCategory = categories.firstOrNull { it.type === Category.Type.TopSelling }
                    homeCategories =
                        categories.filter {
                            // The three special categories are excluded by reference so they
                            // appear only once in allHomeCategories.
                            it.layout === Category.Layout.Home
                                && (it !== weeklyDealsCategory
                                && it !== newArrivalsCategory
                                && it !== topSellingCategory)
                        }

                    // Order is weekly deals, new arrivals, the other home categories, then top
                    // selling; startNextHomeCategoriesIfRequired walks this order. Assumes the
                    // response has all three special categories.
                    allHomeCategories =
                        mutableListOf(weeklyDealsCategory!!, newArrivalsCategory!!)
                            .also { it.addAll(homeCategories!!) }
                            .also { it.add(topSellingCategory!!) }

                    catalogCategories = categories.filter { it.layout === Category.Layout.Catalog }

                    // Calls ImageUtils.fetchUrl for the direct children of each catalog category;
                    // deeper levels are not visited.
                    catalogCategories!!.forEach { catalog ->
                        catalog.children.forEach { child ->
                            ImageUtils.fetchUrl(child.imageUrl)
                        }
                    }

                    val weeklyDealId = weeklyDealsCategoryIdPreference.get()

                    // When the id changes, the holder under the old id is removed and the new id
                    // saved: stored 10, response 12 drops entry "10" and stores 12. With nothing
                    // stored, the id is only saved.
                    if (weeklyDealId == null || weeklyDealsCategory!!.id != weeklyDealId) {
                        if (weeklyDealId != null) {
                            removeProductsInCategory(weeklyDealId)
                        }

                        weeklyDealsCategoryIdPreference.set(weeklyDealsCategory!!.id)
                    }

                    stopRequest()
                }
            })
        }
    }

    fun requestWeeklyDealsProductsIfPossible() {
        weeklyDealsCategoryIdPreference.get()?.let { weeklyDealsCategoryId ->
            getProductsInCategory(weeklyDealsCategoryId).startIfRequired(weeklyDealsCategoryId)
        }
    }

    fun requestProducts(id: Long) {
        getProductsInCategory(id).startIfRequired(id)
    }

    /**
     * Returns the match and its path from the top-level category down to it, both ends included:
     * for A > B > C and C's id, (C, [A, B, C]); for A's id, (A, [A]).
     */
    fun getCategory(id: Long): Pair<Category, List<Category>>? {
        categories?.forEach { category ->
            val deque = ArrayDeque<Category>()

            find(category, id, deque)?.let { foundCategory ->
                deque.addFirst(category)
                return Pair(foundCategory, deque.toList())
            }
        }

        return null
    }

    /**
     * Depth-first in list order, returning the first match. Each child on the path is pushed to
     * the front on the way back up, so breadcrumbs ends up holding the path below categoryParent,
     * without categoryParent itself.
     */
    fun find(categoryParent: Category, id: Long, breadcrumbs: Deque<Category>): Category? {
        if (categoryParent.id == id) {
            return categoryParent
        }

        categoryParent.children.forEach { child ->
            find(child, id, breadcrumbs)?.let { foundChild ->
                breadcrumbs.addFirst(child)
                return foundChild
            }
        }

        return null
    }

    fun getProductsInCategory(id: Long): ProductsInStore {
        return getProductsInCategory(id.toString())
    }

    /**
     * When absent, creates a holder stamped with the current sync and stores it, so later calls
     * return that same instance.
     */
    fun getProductsInCategory(categoryId: String): ProductsInStore {
        return productsInCategoryMap[categoryId]
            ?: ProductsInStore(sync).also { productsInCategoryMap[categoryId] = it }
    }

    /**
     * A holder removed by clear or removeProductsInCategory reports false here.
     */
    fun isProductsInCategoryExists(products: ProductsInStore): Boolean {
        return productsInCategoryMap.values.contains(products)
    }

    fun removeProductsInCategory(id: Long) {
        productsInCategoryMap.remove(id.toString())
    }

    fun isHomeCategoriesContainsCategory(category: Category): Boolean {
        // Elvis binds tighter than ||, so a null homeCategories counts as false and the three
        // special categories are still checked.
        return homeCategories?.any { it === category } ?: false
            || category === weeklyDealsCategory
            || category === newArrivalsCategory
            || category === topSellingCategory
    }

    // Prefetches products of up to two home categories following the given one
    fun startNextHomeCategoriesIfRequired(category: Category) {
        allHomeCategories?.let { allHomeCategories ->
            var currentIndex = allHomeCategories.indexOf(category)

            // Categories outside the home list trigger no prefetch.
            if (currentIndex == -1) {
                return
            }

            // With five home categories and the given one at index 3, index 4 is started, then 5
            // is out of range and the loop ends.
            for (n in 0 until 2) {
                if (++currentIndex < allHomeCategories.size) {
                    allHomeCategories[currentIndex].let {
                        val categoryId = it.id
                        getProductsInCategory(categoryId).startIfRequired(categoryId)
                    }
                } else {
                    break
                }
            }
        }
    }
}
