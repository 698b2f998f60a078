/*
 * Receives system broadcasts when notifications are blocked or unblocked, for one channel or for
 * the whole app. It reports the new state to analytics and also logs it and shows a debug toast.
 */
package me.ralverex.ralverex.utils

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.view.showToastDebug

@SuppressLint("UnsafeProtectedBroadcastReceiver")
class NotificationsStateChangedReceiver : BroadcastReceiver() {

    private val TAG = "NotificationsStateChangedReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        // Blocked state is inverted into allowed. If the extra is missing, the default false means
        // allowed.
        val isAllow = !intent.getBooleanExtra(NotificationManager.EXTRA_BLOCKED_STATE, false)
        val notificationChannelId = intent.getStringExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID)

        // A channel change is handled only when it names a channel. If the id is null the
        // app-level branch is not tried either, and any other action is ignored.
        if (intent.action == NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED && notificationChannelId != null) {
            App.injector.analytics.notificationsPermissionChannelSystemChanged(isAllow, notificationChannelId)
            LogUtils.logD(TAG, "NotificationsStateChangedReceiver allowed=$isAllow channel=$notificationChannelId")
            showToastDebug("NotificationsStateChangedReceiver allowed=$isAllow channel=$notificationChannelId")
        } else if (intent.action == NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED) {
            // The app-level change reports only the allowed flag, because there is no channel id.
            App.injector.analytics.notificationsPermissionSystemChanged(isAllow)
            LogUtils.logD(TAG, "NotificationsStateChangedReceiver allowed=$isAllow")
            showToastDebug("NotificationsStateChangedReceiver allowed=$isAllow")
        }
    }

}
