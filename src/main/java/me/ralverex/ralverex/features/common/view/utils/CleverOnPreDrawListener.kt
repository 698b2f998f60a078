package me.ralverex.ralverex.features.common.view.utils

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs the action once the view is laid out: at once when it already is, else just before its
 * next draw. Forced, it always waits for the next draw, so that it sees a layout just requested.
 */
class CleverOnPreDrawListener(private val view: View, private val action: () -> Unit) : ViewTreeObserver.OnPreDrawListener {
    private var isStarted = false
    private var isCancelled = false

    fun startIfNotStarted(force: Boolean = false) {
        if (isStarted || isCancelled) {
            return
        }
        isStarted = true
        if (!force && view.isLaidOut && !view.isLayoutRequested) {
            action()
        } else {
            view.viewTreeObserver.addOnPreDrawListener(this)
        }
    }

    fun cancel() {
        isCancelled = true
        view.viewTreeObserver.removeOnPreDrawListener(this)
    }

    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)
        if (!isCancelled) {
            action()
        }
        return true
    }
}
