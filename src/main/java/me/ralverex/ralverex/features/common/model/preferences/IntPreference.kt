/*
 * Stores an Int preference in SharedPreferences and falls back to the default when the key is
 * absent or reading fails. init calls get() once.
 */
package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences

import me.ralverex.ralverex.utils.LogUtils

class IntPreference(key: String, defaultValue: Int?) : RealBasePreference(key, defaultValue) {
	init {
		get()
	}

	override fun saveWithoutApply(value: Any?, editor: SharedPreferences.Editor) {
		saveWithoutApply(value as Int?, editor)
	}

	override fun load(): Int? {
		return try {
			// The -1 is only getInt's fallback, so a stored -1 still reads back as -1 rather than
			// the default.
			if (prefs.contains(key)) prefs.getInt(key, -1) else default as Int?
		} catch (e: Exception) {
			LogUtils.logE(TAG, e.message)
			default as Int?
		}
	}

	protected fun saveWithoutApply(integer: Int?, editor: SharedPreferences.Editor) {
		editor.putInt(key, integer!!)
	}

	companion object {
		private const val TAG = "IntPreference"
	}
}
