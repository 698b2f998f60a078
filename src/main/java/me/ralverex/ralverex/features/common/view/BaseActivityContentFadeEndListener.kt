/*
 * Ends the fade of the activity's content. When the fade was not cancelled, it removes the content
 * from layout after fading out and clears the activity's animator reference.
 */
package me.ralverex.ralverex.features.common.view

import android.animation.Animator
import android.view.View
import me.ralverex.ralverex.features.common.view.utils.UpdateListener

private class BaseActivityContentFadeEndListener(
    private val visible: Boolean,
    private val activity: BaseActivity,
) : UpdateListener() {
    override fun onAnimationEndWithoutCancel(animation: Animator) {
        if (!visible) {
            activity.viewContent.visibility = View.GONE
        }
        activity.viewContentAnimator = null
    }
}
