/*
 * Keeps a scrolling container sized so it ends where a bottom button begins, recomputing on every
 * global layout pass of the coordinator and on snackbar callbacks from BaseActivity. The height
 * passed on is the button's y minus the scroll view's top. While a snackbar is showing, a flag
 * stops the layout listener from recomputing, and when dismissal starts the snackbar's height is
 * added back.
 */
package me.ralverex.ralverex.features.common.view

import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import butterknife.BindView

import me.ralverex.ralverex.R

import com.google.android.material.snackbar.Snackbar

import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.utils.LogUtils

abstract class BottomButtonSetScrollHeightWithSnackBarActivity : BaseActivity() {
    @BindView(R.id.scroll)
    lateinit var viewScroll: ViewGroup

    @BindView(R.id.view_bottom_button)
    lateinit var viewBottomButton: View

    @BindView(R.id.coordinator)
    lateinit var viewCoordinator: CoordinatorLayout

    /**
     * True between onSnackbarShown and onSnackbarDismissed; while true the layout listener leaves
     * the height alone.
     */
    private var isSnackbarShown = false

    /**
     * Call after the views are bound, since it reads the lateinit coordinator; each call registers
     * another listener.
     */
    protected fun prepare() {
        viewCoordinator.viewTreeObserver.addOnGlobalLayoutListener {
            if (!isSnackbarShown) updateScrollHeight()
        }
    }

    override fun onSnackbarDismissionStarted() {
        snackbar?.let {
            viewScroll.updateHeightIfRequired(
                viewBottomButton.y.toInt() + it.view.height - viewScroll.top
            )
        }
        LogUtils.logD(
            BottomButtonSetScrollHeightWithSnackBarActivity::class.java.simpleName,
            "onSnackbarDismissionStarted"
        )
    }

    override fun onSnackbarDismissed(snackbar: Snackbar, event: Int) {
        isSnackbarShown = false
        updateScrollHeight()
        LogUtils.logD(
            BottomButtonSetScrollHeightWithSnackBarActivity::class.java.simpleName,
            "onSnackbarDismissed"
        )
    }

    override fun onSnackbarShown(snackbar: Snackbar) {
        isSnackbarShown = true
        updateScrollHeight()
        LogUtils.logD(
            BottomButtonSetScrollHeightWithSnackBarActivity::class.java.simpleName,
            "onSnackbarShown"
        )
    }

    private fun updateScrollHeight() {
        // View.y is top plus translationY, so a translated button moves the limit; e.g. y 900 and
        // scroll top 120 give 780.
        viewScroll.updateHeightIfRequired(viewBottomButton.y.toInt() - viewScroll.top)
        LogUtils.logD(
            BottomButtonSetScrollHeightWithSnackBarActivity::class.java.simpleName,
            (viewBottomButton.top.toString() + " " + viewBottomButton.translationY)
        )
    }
}
