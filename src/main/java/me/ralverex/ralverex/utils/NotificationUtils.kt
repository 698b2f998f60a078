/*
 * Gives access to the system NotificationManager and reports whether the user has enabled
 * notifications for the app.
 */
package me.ralverex.ralverex.utils

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import me.ralverex.ralverex.App

object NotificationUtils {

    /**
     * The service is looked up again from the application context on every access.
     */
    @JvmStatic
    val notificationManager: NotificationManager get() =
        App.injector.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val areNotificationsEnabled: Boolean get() {
        // On API 24 and above the platform call is used; older versions fall back to
        // NotificationManagerCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return notificationManager.areNotificationsEnabled()

        return NotificationManagerCompat.from(App.injector.applicationContext).areNotificationsEnabled()
    }

}
