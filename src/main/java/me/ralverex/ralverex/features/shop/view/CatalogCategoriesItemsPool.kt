package me.ralverex.ralverex.features.shop.view

import android.view.View

/**
 * Keeps views for reuse and returns them oldest first, or null once the pool is empty.
 */
class CatalogCategoriesItemsPool {

    private val views: MutableList<View> = mutableListOf()

    fun putView(view: View) {
        views.add(view)
    }

    fun getView(): View? = views.removeFirstOrNull()

}
