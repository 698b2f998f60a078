/*
 * Cancels the daily spin notification posted with tag "dailySpin" and id 0.
 */
package me.ralverex.ralverex.features.spin_and_win.view

import me.ralverex.ralverex.utils.NotificationUtils

object DailySpinNotification {
    fun cancelNotification() {
        NotificationUtils.notificationManager.cancel("dailySpin", 0)
    }
}
