/*
 * Drives a forward screen transition. On each frame it pushes the current fragment off to the left
 * while the next fragment slides in from the right. When the animation ends it clears the
 * presenter's animating flag and removes or detaches the outgoing fragment. It then notifies the
 * next fragment's presenter that the move has ended.
 */
package me.ralverex.ralverex.features.common.presenter

import android.animation.Animator
import android.animation.ValueAnimator
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.UpdateListener

internal class MainPresenterMoveForwardListener(
    private val currentFragment: BaseFragment,
    private val screenWidth: Int,
    private val nextFragment: BaseFragment,
    private val presenter: MainPresenter,
    private val removeCurrentFragment: Boolean
) : UpdateListener() {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val factor = animation.animatedValue as Float
        // With a width of 1000 and factor 0.5, the current view sits at -500 and the next at 500.
        // At factor 1 they reach -1000 and 0.
        currentFragment.view!!.translationX = -screenWidth * factor
        nextFragment.view!!.translationX = screenWidth * (1 - factor)
    }

    override fun onAnimationEndWithoutCancel(animation: Animator) {
        presenter.isAnimatingScreenMove = false
        // The constructor flag decides between removing the outgoing fragment and detaching it,
        // and detaching is the default branch.
        if (removeCurrentFragment) {
            presenter.activity.removeFragment(currentFragment)
        } else {
            presenter.activity.detachFragment(currentFragment)
        }
        nextFragment.presenter.onAnimatingScreenMoveEnd()
    }
}
