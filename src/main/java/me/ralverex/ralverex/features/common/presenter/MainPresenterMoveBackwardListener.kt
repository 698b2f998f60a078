/*
 * Drives a backward screen transition. On each animation frame it slides the current fragment off
 * to the right while the previous fragment slides in from the left. When the animation ends it
 * clears the presenter's animating flag and restores the previous scroll view's scrollbar. It then
 * removes the current fragment and tells the previous fragment's presenter that the move is over.
 */
package me.ralverex.ralverex.features.common.presenter

import android.animation.Animator
import android.animation.ValueAnimator
import androidx.core.widget.NestedScrollView
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.UpdateListener

internal class MainPresenterMoveBackwardListener(
    private val currentFragment: BaseFragment,
    private val screenWidth: Int,
    private val prevFragment: BaseFragment,
    private val presenter: MainPresenter,
    private val prevScroll: NestedScrollView?
) : UpdateListener() {
    /**
     * The animated value must be a Float, or the cast throws. Both fragments must still have
     * views, or the !! throws.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val factor = animation.animatedValue as Float
        // With a width of 1080 and factor 0.25, the current view sits at 270 and the previous one
        // at -810. At factor 1 they reach 1080 and 0.
        currentFragment.view!!.translationX = screenWidth * factor
        prevFragment.view!!.translationX = -screenWidth * (1 - factor)
    }

    override fun onAnimationEndWithoutCancel(animation: Animator) {
        presenter.isAnimatingScreenMove = false
        prevScroll?.isVerticalScrollBarEnabled = true
        // The fragment is removed before the previous presenter is notified, so that presenter
        // runs its end-of-move logic after the outgoing fragment is gone.
        presenter.activity.removeFragment(currentFragment)
        prevFragment.presenter.onAnimatingScreenMoveEnd()
    }
}
