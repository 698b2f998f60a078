/*
 * Asks the application context's ConnectivityManager for the active network; a missing service and
 * a missing network both read as not connected.
 */
package me.ralverex.ralverex.network

import android.content.Context
import android.net.ConnectivityManager

import me.ralverex.ralverex.App

object NetworkUtils {
    /**
     * True while the device has a connected network.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean =
        (App.injector.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
            ?.activeNetworkInfo?.isConnected == true
}
