/*
 * Runs a hint sequence over the weekly drop screen, and only while the abTest flag
 * isHintDropsActive is on and the stored preference says the hint is not yet shown. The drop hint
 * points at a product view, and its dialog callback opens the presenter's counter dialog. When the
 * counter is dismissed, the notification-permission request goes first, and the grab-free-gift
 * dialog follows only if that request showed nothing. Notification dialogs call back in so that
 * hint overlays are laid over their view_content. Most steps also require the "main" fragment to
 * be visible with no "product" fragment open.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter

import android.app.Dialog
import android.view.View

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.presenter.NotificationsPermissionFeature
import me.ralverex.ralverex.features.weekly_drop.view.HintDropsCatchFreeDropsView
import me.ralverex.ralverex.features.weekly_drop.view.HintDropsDropView
import me.ralverex.ralverex.features.weekly_drop.view.HintDropsEnableNotificationsView
import me.ralverex.ralverex.features.weekly_drop.view.MainProductFragment
import me.ralverex.ralverex.features.common.view.BaseFragment

class HintDropsFeature(private val presenter: WeeklyDropPresenter,
                       private val notificationsPermissionFeature: NotificationsPermissionFeature) {
    /**
     * This flag is persisted with a default of false and is changed only through setHintShown.
     * Every hint entry point returns early once it is true.
     */
    private val isHintShownPreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference(
            "isDropsHintShown", false)
    private val analytics = App.injector.analytics

    /**
     * This flag lives in memory only, so the drop hint shows at most once per instance, while the
     * preference is what lasts across instances.
     */
    private var isHintDropDialogShown = false
    /**
     * The dialog is kept from the permission request until its result, so that the result handler
     * can dismiss it.
     */
    private var dialogHintNotificationsEnable: Dialog? = null

    fun isHintShown() = isHintShownPreference.get()
    fun setHintShown(isHintShown: Boolean) = isHintShownPreference.set(isHintShown)

    fun showPermissionsRequestDialogIfRequired(): Boolean {
        // While the hint flow is still pending, the permission request is left to it
        if (App.injector.abTest.isHintDropsActive && !isHintShown())
            // Returning false tells the caller that no permission dialog was shown.
            return false

        return notificationsPermissionFeature.showPermissionsRequestDialogIfRequired()
    }

    fun showHintDropDialogIfPossible(productView: View) {
        if (isHintDropDialogShown || !App.injector.abTest.isHintDropsActive || !isDropsVisible() || isHintShown())
            return

        // The callback given here leads to showHintCounterDialog, which runs later than the checks
        // above.
        val dialog = presenter.activity.showFullScreenDialog(R.layout.hint_drops_drop) {
            showHintCounterDialog()
        }
        // The cast throws ClassCastException if view_hint in this layout is not a
        // HintDropsDropView.
        val hintView = dialog.findViewById<View>(R.id.view_hint) as HintDropsDropView
        hintView.init(productView, dialog, presenter.activity)
        hintView.disableTouchesHandlingInOval()

        // The flag is set after showing, so later calls on this instance return at the first
        // check.
        isHintDropDialogShown = true
        analytics.hintDropsDropDialogShown()
    }

    private fun showHintCounterDialog() {
        // Visibility is checked again because this runs from the drop dialog's callback, not at
        // the moment of the first check.
        if (isDropsVisible()) {
            presenter.showHintDropsCounterDialog()
            analytics.hintDropsCounterDialogShown()
        }
    }

    fun hintDropsCounterDialogDismissed() {
        // This calls the permission feature directly, not this class's gated method, so the
        // pending hint does not hold the request back. The gift hint runs only when that call
        // returns false.
        if (!notificationsPermissionFeature.showPermissionsRequestDialogIfRequired())
            showHintGrabFreeGiftDialog(GrabFreeGiftDialogSource.Counter)
    }

    private fun showHintGrabFreeGiftDialog(source: GrabFreeGiftDialogSource) {
        // This guard is the same as the drop hint's except for the once-per-instance flag, so
        // several sources can reach it.
        if (!App.injector.abTest.isHintDropsActive || !isDropsVisible() || isHintShown())
            return

        presenter.showHintDropsGrabFreeGiftDialog()
        analytics.hintDropsGrabFreeGiftDialogShown(source)
    }

    fun onNotificationsCatchFreeDropsShown(targetDialog: Dialog) {
        if (!App.injector.abTest.isHintDropsActive || isHintShown())
            return

        // The overlay is anchored to the target dialog's view_content and receives both dialogs.
        val dialog = presenter.activity.showFullScreenDialog(R.layout.hint_drops_catch_free_drops)
        (dialog.findViewById<View>(R.id.view_hint) as HintDropsCatchFreeDropsView).init(
                targetDialog.findViewById(R.id.view_content), dialog, targetDialog)

        analytics.hintDropsCatchFreeDropsDialogShown()
    }

    fun onNotificationsEnableNotificationsShown(targetDialog: Dialog) {
        if (!App.injector.abTest.isHintDropsActive || isHintShown())
            return

        val dialog = presenter.activity.showFullScreenDialog(R.layout.hint_drops_enable_notifications)
        (dialog.findViewById<View>(R.id.view_hint) as HintDropsEnableNotificationsView).init(
                targetDialog.findViewById(R.id.view_content), dialog, targetDialog)

        analytics.hintDropsEnableNotificationsDialogShown()
    }

    fun onNotificationsCatchFreeDropsPermissionRequest() {
        if (!App.injector.abTest.isHintDropsActive || isHintShown())
            return

        dialogHintNotificationsEnable = presenter.activity.showFullScreenDialog(R.layout.hint_drops_notifications_enable_hint)
        analytics.hintDropsCatchFreeDropsPermissionRequestDialogShown()
    }

    fun onNotificationsCatchFreeDropsPermissionResult() {
        if (!App.injector.abTest.isHintDropsActive || isHintShown())
            return

        // The overlay opened by the permission request is closed, if there is one, before the flow
        // moves on to the gift hint.
        dialogHintNotificationsEnable?.dismiss()
        dialogHintNotificationsEnable = null

        showHintGrabFreeGiftDialog(GrabFreeGiftDialogSource.CatchFreeDropsPermissionResult)
    }

    fun onNotificationsEnableNotificationsDialogDismissed() {
        // There is no guard here, because showHintGrabFreeGiftDialog applies all of its own
        // checks.
        showHintGrabFreeGiftDialog(GrabFreeGiftDialogSource.EnableNotificationsDialogDismissed)
    }

    private fun isDropsVisible(): Boolean {
        // Drops count as visible only when the "main" fragment exists, is attached and reports
        // visible content, and no "product" fragment is found.
        val mainFragment: BaseFragment? = presenter.activity.findFragmentByTag("main")
        val productFragment = presenter.activity.findFragmentByTag("product") as MainProductFragment?
        return mainFragment != null && !mainFragment.isDetached && mainFragment.presenter.isContentVisible() &&
                productFragment == null
    }

    /**
     * The source is passed to analytics to record which path opened the gift hint.
     */
    enum class GrabFreeGiftDialogSource { Counter, CatchFreeDropsPermissionResult, EnableNotificationsDialogDismissed }
}
