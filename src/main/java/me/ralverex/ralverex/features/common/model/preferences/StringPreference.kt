/*
 * Holds a nullable string setting in SharedPreferences, reading it with a fallback default and
 * writing it through a caller-supplied editor without applying.
 */
package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences
import me.ralverex.ralverex.utils.LogUtils

internal class StringPreference : RealBasePreference {

    constructor(key: String, default: String?) : super(key, default) {
        get()
    }

    override fun load(): String? {
        return try {
            prefs.getString(key, default as String?)
        } catch (e: Exception) {
            // Any read failure, such as a stored value of another type, is logged and the default
            // is returned.
            LogUtils.logE(TAG, e.message)
            default as String?
        }
    }

    override fun saveWithoutApply(value: Any?, editor: SharedPreferences.Editor) {
        saveWithoutApply(value as String?, editor)
    }

    protected fun saveWithoutApply(value: String?, editor: SharedPreferences.Editor) {
        editor.putString(key, value)
    }

    companion object {

        private const val TAG = "StringPreference"
    }
}
