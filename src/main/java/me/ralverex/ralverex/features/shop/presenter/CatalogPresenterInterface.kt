/*
 * Declares the catalog presenter contract, adding a category-tap callback to the fragment
 * presenter methods.
 */
package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.shop.model.dto.Category

interface CatalogPresenterInterface : FragmentPresenterInterface {

    fun onCategoryClicked(category: Category)
}
