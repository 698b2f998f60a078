/*
 * Presents the catalog screen: on create it casts its fragment to CatalogFragment, pushes catalog
 * categories to it once categories have loaded, and sends category taps to the shared handler with
 * true.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.view.CatalogFragment

class CatalogPresenter : BaseStorePresenter(), CatalogPresenterInterface {

    companion object {
    }

    private lateinit var fragment: CatalogFragment

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        fragment = getFragment() as CatalogFragment
    }

    override fun updateCategories() {
        if (categories.categories != null) {
            fragment.update(categories.catalogCategories!!)
        }
    }

    override fun onCategoryClicked(category: Category) {
        onCategoryClicked(category, true)
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
