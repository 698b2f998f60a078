/*
 * Adapts an RxJava Disposable to Abortable, so aborting disposes the subscription; instances come
 * only from wrap.
 */
package me.ralverex.ralverex.features.common.model.utils

import io.reactivex.disposables.Disposable

internal class AbortableDisposable private constructor(private val disposable: Disposable) : Abortable {

    override fun abort() {
        disposable.dispose()
    }

    companion object {

        @JvmStatic
        fun wrap(disposable: Disposable): AbortableDisposable {
            return AbortableDisposable(disposable)
        }
    }
}
