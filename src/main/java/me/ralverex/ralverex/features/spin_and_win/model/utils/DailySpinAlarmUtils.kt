/*
 * Builds the broadcast PendingIntent that names DailySpinBroadcastReceiver by class and cancels
 * any alarm registered with it through the AlarmManager from AlarmUtils.
 */
package me.ralverex.ralverex.features.spin_and_win.model.utils

import android.app.PendingIntent
import android.content.Intent

import me.ralverex.ralverex.App
import me.ralverex.ralverex.utils.AlarmUtils

object DailySpinAlarmUtils {

    /**
     * The request code 0 and the explicit component must match the ones used when scheduling, or
     * cancel will not find that alarm.
     */
    private fun getAlarmPendingIntent() =
        PendingIntent.getBroadcast(
            App.injector.applicationContext,
            0,
            Intent()
                .setClassName(
                    App.injector.applicationContext,
                    "me.ralverex.ralverex.features.spin_and_win.model.utils.DailySpinBroadcastReceiver"
                ),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    fun cancelDailySpinAlarm() {
        AlarmUtils.getAlarmManager().cancel(getAlarmPendingIntent())
    }
}
