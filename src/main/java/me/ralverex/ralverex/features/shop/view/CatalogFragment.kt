/*
 * Shows the catalog categories in a RecyclerView alongside the spin-and-win wheel and checkout
 * views. createPresenter keeps the presenter it builds so that clicks can reach it. onViewBound
 * creates the adapter once the views are bound and gives both spin-and-win views an 8dp bottom
 * margin. Category lists come in through update, and the adapter's clicks pass to the presenter
 * unless checkClick filters them out.
 */
package me.ralverex.ralverex.features.shop.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.presenter.CatalogPresenter
import me.ralverex.ralverex.features.shop.presenter.CatalogPresenterInterface
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView
import me.ralverex.ralverex.utils.CommonUtils

class CatalogFragment : BaseStoreFragment(), CatalogCategoriesAdapter.Listener {
    @BindView(R.id.list) lateinit var list: RecyclerView
    @BindView(R.id.view_spin_and_win_wheel) lateinit var viewSpinAndWinWheel: SpinAndWinWheelView
    @BindView(R.id.view_spin_and_win_checkout) lateinit var viewSpinAndWinCheckout: View

    private lateinit var presenter: CatalogPresenterInterface
    private lateinit var adapterCategories: CatalogCategoriesAdapter

    override fun createPresenter(): CatalogPresenterInterface {
        presenter = CatalogPresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup) = container.inflate(R.layout.catalog) as ViewGroup

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        // The adapter gets the list and this fragment as its click listener.
        adapterCategories = CatalogCategoriesAdapter(list, this)
        list.adapter = adapterCategories

        viewSpinAndWinWheel.updateMarginsIfRequired(bottom = CommonUtils.dpToPx(context, 8))
        viewSpinAndWinCheckout.updateMarginsIfRequired(bottom = CommonUtils.dpToPx(context, 8))
    }

    /**
     * This works only after onViewBound, because the adapter is assigned there.
     */
    fun update(categories: List<Category>) {
        adapterCategories.update(categories)
    }

    override fun onCategoryClicked(category: Category) {
        // When checkClick returns true, the click is dropped before it reaches the presenter.
        if (checkClick()) {
            return
        }

        presenter.onCategoryClicked(category)
    }

    override fun getViewContentId() = R.id.list
}
