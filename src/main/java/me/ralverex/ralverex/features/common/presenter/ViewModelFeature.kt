/*
 * Caches view models in the app injector, keyed by the full class name of the listener's instance
 * plus a view-model id. A lookup that finds nothing, or finds null, builds a view model with the
 * creator and stores it. removeViewModels drops every entry under that class name.
 */
package me.ralverex.ralverex.features.common.presenter

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.utils.CommonUtils

class ViewModelFeature(private val listener: Listener) : ViewModelInterface {
    fun interface Listener {
        fun getInstance(): Any
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> restoreOrCreateViewModel(viewModelId: String?, viewModelCreator: Creator<T>): T {
        return CommonUtils.getClassNameFull(listener.getInstance()).let { instanceId ->
            (App.injector.getViewModel(instanceId, viewModelId) as T? ?: viewModelCreator.create().also {
                App.injector.setViewModel(instanceId, viewModelId, it)
            })
        }
    }

    override fun removeViewModels() {
        App.injector.removeViewModels(CommonUtils.getClassNameFull(listener.getInstance()))
    }
}
