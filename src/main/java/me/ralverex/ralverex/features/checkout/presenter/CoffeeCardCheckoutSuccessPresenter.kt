/*
 * Runs the success screen shown after a coffee card checkout. It hides the app bar and bottom
 * navigation when attached, starts the fragment's animation once the screen has moved in, and
 * leaves for the store on OK or back.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.os.Bundle
import me.ralverex.ralverex.features.checkout.view.CoffeeCardCheckoutSuccessFragment
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenter
import me.ralverex.ralverex.features.common.view.MainActivity

class CoffeeCardCheckoutSuccessPresenter : BaseFragmentPresenter(), CoffeeCardCheckoutSuccessPresenterInterface {
    private lateinit var fragment: CoffeeCardCheckoutSuccessFragment

    companion object {

    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // Set in onCreate, and onAnimatingScreenMoveEnd relies on it. The cast throws if another
        // fragment type hosts this presenter.
        fragment = getFragment() as CoffeeCardCheckoutSuccessFragment
    }

    override fun onViewAttached() {
        super.onViewAttached()
        (getActivity() as MainActivity).updateAppBarVisibility(false)
        (getActivity() as MainActivity).updateBottomNavigationBarVisibility(false)
    }

    override fun onAnimatingScreenMoveEnd() {
        super.onAnimatingScreenMoveEnd()

        fragment.launchAnimation()
    }

    override fun onOkClicked() {
        (getActivityPresenter() as MainPresenter).moveToStoreFromCoffeeCardCheckoutSuccess()
    }

    override fun onBackPressed(): Boolean {
        // Back does the same as OK, moving to the store.
        onOkClicked()
        return false
    }

    override fun isContentViewHiddenInitial(): Boolean {
        return false
    }
}
