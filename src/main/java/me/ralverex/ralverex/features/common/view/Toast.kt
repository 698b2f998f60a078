/*
 * Shows app-wide toasts from the application context and keeps at most one on screen, because each
 * new toast first cancels the previous one through hideToast. String-resource and RequestError
 * callers all end up in the CharSequence overload, and errors always use the long duration.
 */
package me.ralverex.ralverex.features.common.view

import android.view.Gravity
import androidx.annotation.StringRes
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.utils.CommonUtils

object Toast {

    /**
     * Last toast shown, or null after hideToast, so cancel only ever reaches a live reference.
     */
    private var toast: android.widget.Toast? = null

    @JvmStatic
    fun showErrorToast(error: RequestError) {
        val text = error.toPrintableString()
        showToast(text, true)
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(@StringRes textId: Int, isLong: Boolean = false) {
        val context = App.injector.applicationContext
        val text = context.getString(textId)
        showToast(text, isLong)
    }

    @JvmStatic
    fun showToast(message: CharSequence, isLong: Boolean = false) {
        // Cancelling first stops toasts from queueing up behind each other.
        hideToast()

        val context = App.injector.applicationContext
        val duration = if (isLong) {
            android.widget.Toast.LENGTH_LONG
        } else {
            android.widget.Toast.LENGTH_SHORT
        }
        toast = android.widget.Toast.makeText(context, message, duration).apply {
            // Placed at the bottom and raised by 96 dp, converted to pixels for the device
            // density.
            setGravity(Gravity.BOTTOM, 0, CommonUtils.dpToPx(context, 96))
            show()
        }
    }

    @JvmStatic
    fun hideToast() {
        toast?.cancel()
        toast = null
    }

    @JvmStatic
    fun showToastDebug(message: CharSequence, isLong: Boolean = true) {
        showToastDebugIfAllowed(message, isLong, true)
    }

    @JvmStatic
    @JvmOverloads
    fun showToastDebugIfAllowed(message: CharSequence, isLong: Boolean = true, isDebug: Boolean) {
        // Debug toasts are not shown in this build.
    }

}
