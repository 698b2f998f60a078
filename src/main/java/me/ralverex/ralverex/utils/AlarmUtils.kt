/*
 * Gets the system AlarmManager through the application context held by App.injector.
 */
package me.ralverex.ralverex.utils

import android.app.AlarmManager
import android.content.Context

import me.ralverex.ralverex.App

object AlarmUtils {
    @JvmStatic
    fun getAlarmManager(): AlarmManager =
        App.injector.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
