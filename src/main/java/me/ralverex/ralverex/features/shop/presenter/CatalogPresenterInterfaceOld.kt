/*
 * Declares the older catalog presenter contract, with separate callbacks for tapping a category
 * and a category group.
 */
package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.shop.model.dto.Category

interface CatalogPresenterInterfaceOld : FragmentPresenterInterface {

    fun onCategoryClicked(category: Category)
    fun onCategoryGroupClicked(category: Category)
}
