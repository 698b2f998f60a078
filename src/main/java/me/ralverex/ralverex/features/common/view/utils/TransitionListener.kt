/*
 * Gives Transition listeners empty start, pause, resume and cancel callbacks, so subclasses only
 * need to implement onTransitionEnd. It also satisfies Abortable by setting a private flag when
 * abort() is called.
 */
package me.ralverex.ralverex.features.common.view.utils

import android.transition.Transition
import me.ralverex.ralverex.features.common.model.utils.Abortable

abstract class TransitionListener : Transition.TransitionListener, Abortable {

    private var isAborted = false

    override fun abort() {
        isAborted = true
    }

    override fun onTransitionStart(transition: Transition) {
        //do nothing
    }

    override fun onTransitionResume(transition: Transition) {
        //do nothing
    }

    override fun onTransitionPause(transition: Transition) {
        //do nothing
    }

    override fun onTransitionCancel(transition: Transition) {
        //do nothing
    }

}
