/*
 * Presents the older catalog screen together with a small spin-and-win wheel. On create it casts
 * its fragment and builds the wheel feature with the Catalog source, whose listener forwards
 * dialog and buy-two-items requests to the parent presenter. The wheel is bound to its views only
 * after view creation finishes. Taps on a category and on a category group both go to the shared
 * handler with true.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.view.CatalogFragmentOld
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinSmallWheelFeature
import me.ralverex.ralverex.utils.Analytics

class CatalogPresenterOld : BaseStorePresenter(), CatalogPresenterInterfaceOld {

    companion object {
    }

    private lateinit var fragment: CatalogFragmentOld
    private lateinit var spinAndWinFeature: SpinAndWinSmallWheelFeature

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        fragment = getFragment() as CatalogFragmentOld

        spinAndWinFeature = SpinAndWinSmallWheelFeature(this, Analytics.SpinAndWinSource.Catalog, object : SpinAndWinSmallWheelFeature.Listener {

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

        // spinAndWinFeature is set in onCreate, so this relies on onCreate having run first.
        spinAndWinFeature.onViewCreationFinished(fragment.viewSpinAndWinWheel, fragment.viewSpinAndWinCheckout)
    }

    override fun updateCategories() {
        if (categories.categories != null) {
            fragment.update(categories.catalogCategories!!)
        }
    }

    override fun onCategoryGroupClicked(category: Category) {
        onCategoryClicked(category, true)
    }

    override fun onCategoryClicked(category: Category) {
        onCategoryClicked(category, true)
    }

    /**
     * Lets callers outside the presenter scroll the catalog back smoothly through the fragment.
     */
    fun smoothResetScrolling() {
        fragment.smoothResetScrolling()
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
