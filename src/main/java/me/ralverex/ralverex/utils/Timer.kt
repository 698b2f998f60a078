package me.ralverex.ralverex.utils

/**
 * Runs a task on the main thread every period, the first time one period after schedule, until
 * cancel.
 */
class Timer {
    private var runnable: Runnable? = null

    fun schedule(task: () -> Unit, periodMillis: Long) {
        cancel()
        runnable = object : Runnable {
            override fun run() {
                if (runnable === this) {
                    CommonUtils.postToMainThread(this, periodMillis)
                    task()
                }
            }
        }.also { CommonUtils.postToMainThread(it, periodMillis) }
    }

    fun cancel() {
        runnable?.let { CommonUtils.removeCallbacksOnMainThread(it) }
        runnable = null
    }
}
