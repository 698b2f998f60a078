/*
 * Ends the fade of the activity's initial progress view. When the fade was not cancelled, it hides
 * the view after fading out and clears the activity's animator reference.
 */
package me.ralverex.ralverex.features.common.view

import android.animation.Animator
import android.view.View
import me.ralverex.ralverex.features.common.view.utils.UpdateListener

private class BaseActivityInitialProgressFadeEndListener(
    private val visible: Boolean,
    private val activity: BaseActivity,
) : UpdateListener() {
    override fun onAnimationEndWithoutCancel(animation: Animator) {
        if (!visible) {
            activity.viewProgressInitial.visibility = View.GONE
        }
        activity.viewProgressInitialAnimator = null
    }
}
