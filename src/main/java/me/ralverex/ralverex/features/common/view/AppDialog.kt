/*
 * Wraps an AppCompatDialog so that window insets arriving at its decor view are handed to an
 * optional listener. In full-screen mode it then consumes them so they stop there and are not
 * passed on to the views inside the dialog.
 */
package me.ralverex.ralverex.features.common.view

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class AppDialog(
    context: Context,
    themeResId: Int,
    private val isFullScreen: Boolean = false,
) : AppCompatDialog(context, themeResId) {

    private var insetsListener: InsetsListener? = null

    /**
     * The listener is read each time insets are dispatched, so it may be set or replaced before or
     * after the dialog is created.
     */
    fun setInsetsListener(insetsListener: InsetsListener?) {
        this.insetsListener = insetsListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ViewCompat.setOnApplyWindowInsetsListener(window!!.decorView) { _, windowInsets ->
            insetsListener?.onApplyWindowInsets(windowInsets)
            // Returning CONSUMED stops the decor view from passing the insets on to its children,
            // so full-screen content is not padded by them.
            if (isFullScreen) WindowInsetsCompat.CONSUMED else windowInsets
        }
    }

    fun interface InsetsListener {
        fun onApplyWindowInsets(windowInsets: WindowInsetsCompat)
    }
}
