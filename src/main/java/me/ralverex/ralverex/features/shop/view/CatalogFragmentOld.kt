/*
 * Follows the same bind, update and click flow as CatalogFragment, but uses its own adapter,
 * presenter and layout. The adapter reports two kinds of click, a group and a single category, and
 * each goes straight to a different presenter method. updateWindowInsets pushes the app bar and
 * list below the top system inset. smoothResetScrolling lets callers scroll the list back
 * smoothly.
 */
package me.ralverex.ralverex.features.shop.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.presenter.CatalogPresenterInterfaceOld
import me.ralverex.ralverex.features.shop.presenter.CatalogPresenterOld
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView
import me.ralverex.ralverex.utils.CommonUtils

class CatalogFragmentOld : BaseStoreFragment(), CatalogCategoriesAdapterOld.Listener {
    @BindView(R.id.list) lateinit var list: RecyclerView
    @BindView(R.id.view_spin_and_win_wheel) lateinit var viewSpinAndWinWheel: SpinAndWinWheelView
    @BindView(R.id.view_spin_and_win_checkout) lateinit var viewSpinAndWinCheckout: View

    private lateinit var presenter: CatalogPresenterInterfaceOld
    private lateinit var adapterCategories: CatalogCategoriesAdapterOld

    override fun createPresenter(): CatalogPresenterInterfaceOld {
        presenter = CatalogPresenterOld()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup) = container.inflate(R.layout.catalog_old) as ViewGroup

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        adapterCategories = CatalogCategoriesAdapterOld(list, this)
        list.adapter = adapterCategories

        viewSpinAndWinWheel.updateMarginsIfRequired(bottom = CommonUtils.dpToPx(context, 8))
        viewSpinAndWinCheckout.updateMarginsIfRequired(bottom = CommonUtils.dpToPx(context, 8))
    }

    override fun updateWindowInsets() {
        // windowInsetTop is force-unwrapped, so this may run only once the activity has a value
        // for it. The app bar takes the inset as top padding. The list's top margin also adds the
        // toolbar height, so an inset of 24px and a toolbar of 56px give 80px.
        appBarLayout.updatePaddingsIfRequired(top = activity.windowInsetTop!!)
        list.updateMarginsIfRequired(top = activity.windowInsetTop!! + resources.getDimensionPixelSize(R.dimen.store_toolbar_height))
    }

    fun update(categories: List<Category>) {
        adapterCategories.update(categories)
    }

    /**
     * Unlike CatalogFragment, neither click handler here calls checkClick before forwarding.
     */
    override fun onCategoryRightGroupClicked(category: Category) {
        presenter.onCategoryGroupClicked(category)
    }

    override fun onCategoryRightClicked(category: Category) {
        presenter.onCategoryClicked(category)
    }

    /**
     * The scrolling work is delegated to RecyclerViewUtils on the bound list.
     */
    fun smoothResetScrolling() {
        RecyclerViewUtils.smoothResetScrolling(list)
    }

    override fun getViewContentId() = R.id.list
}
