package me.ralverex.ralverex.utils

import java.io.Closeable
import java.io.IOException

object StreamUtils {
    /**
     * Closes closeable, if any, ignoring a failure to close.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
