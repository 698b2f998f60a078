package me.ralverex.ralverex.utils

import me.ralverex.ralverex.features.common.model.utils.Abortable

/**
 * Abort Runnable and then [onProcessAbort] will be called instead of [execute]
 */
abstract class AbortableRunnable : Runnable, Abortable {

    /**
     * Volatile so that an abort() from another thread is seen by the next run().
     */
    @Volatile private var isAborted = false

    final override fun run() {
        if (isAborted) {
            onProcessAbort()
        } else {
            execute()
        }
    }

    /**
     * @see onProcessAbort
     */
    protected abstract fun execute()
    protected open fun onProcessAbort() {}

    override fun abort() {
        // The flag is set first, so a post that still fires goes to onProcessAbort().
        isAborted = true
        removeCallbacksOnMainThread(this)
    }

}
