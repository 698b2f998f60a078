package me.ralverex.ralverex.features.common.model

/**
 * Lets owner wait for another request (waitFor) to end: success calls onFinished; an error runs
 * onAbortStaff and fails owner with it; aborting waitFor calls onAbort.
 */
class RequestWaitPerformer(
    private val waitFor: RequestBase,
    private val owner: RequestBase,
    private val onFinished: () -> Unit,
    private val onAbortStaff: () -> Unit,
    private val onAbort: () -> Unit
) {
    private var isListening = false

    private val listener = object : RequestBase.Listener {
        override fun onStateUpdatedNotUpdating() {
            abort()
            val error = waitFor.error
            if (error == null) {
                onFinished()
            } else {
                onAbortStaff()
                owner.fireError(error)
            }
        }
    }

    private val abortListener = RequestBase.OnAbortListener {
        abort()
        onAbort()
    }

    fun addListener() {
        if (!isListening) {
            isListening = true
            waitFor.addListener(listener, abortListener)
        }
    }

    fun abort() {
        if (isListening) {
            isListening = false
            waitFor.removeListener(listener, false)
        }
    }
}
