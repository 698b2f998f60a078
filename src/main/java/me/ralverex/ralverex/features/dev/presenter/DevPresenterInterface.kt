/*
 * Lists the callbacks the developer screen sends its presenter, one per button or toggle:
 * navigation, clipboard copies, restart, and data export and import.
 */
package me.ralverex.ralverex.features.dev.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface DevPresenterInterface : PresenterInterface {
    fun onAbTestsClicked()
    fun onAnalyticsEventsClicked()
    fun onAnalyticsEventsLoggingCheckedChanged()
    fun onUuidCopyClicked()
    fun onAccessTokenCopyClicked()
    fun onUserIdCopyClicked()
    fun onDeviceIdCopyClicked()
    fun onRestartClicked()
    fun onExportInternalStorageClicked()
    fun onImportInternalStorageClicked()
}
