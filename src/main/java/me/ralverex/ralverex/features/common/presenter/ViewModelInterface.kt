/*
 * Contract for restoring a cached view model by id or creating one, and for clearing them.
 */
package me.ralverex.ralverex.features.common.presenter

import me.ralverex.ralverex.features.common.model.utils.Creator

interface ViewModelInterface {
    fun <T> restoreOrCreateViewModel(viewModelId: String?, viewModelCreator: Creator<T>): T
    fun removeViewModels()
}
