/*
 * Presenter for the update-application screen, keeping a process-wide isShown flag. The flag is
 * cleared when the screen finishes or, without finishing, is destroyed. The update button opens
 * the app store and reports the click to analytics.
 */
package me.ralverex.ralverex.features.common.presenter

import me.ralverex.ralverex.utils.CommonUtils

class UpdateApplicationPresenter : BasePresenter(), UpdateApplicationPresenterInterface {
    companion object {
        var isShown = false
    }

    private var isFinishingCalled = false

    override fun onFinishing() {
        super.onFinishing()

        isShown = false
        isFinishingCalled = true
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!isFinishingCalled) {
            isShown = false
        }
    }

    override fun isContentViewHiddenInitial(): Boolean {
        return false
    }

    override fun onUpdateClicked() {
        isShown = false
        CommonUtils.openAppStore(this)
        isShown = true

        analytics.updateApplicationUpdateClicked()
    }
}
