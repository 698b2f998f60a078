/*
 * Stores a Long preference like IntPreference, and also passes an optional preferenceFileName on
 * to RealBasePreference. init calls get() once.
 */
package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences

import me.ralverex.ralverex.utils.LogUtils

class LongPreference(key: String, defaultValue: Long?, preferenceFileName: String? = null) : RealBasePreference(key, defaultValue, preferenceFileName) {
	init {
		get()
	}

	override fun saveWithoutApply(value: Any?, editor: SharedPreferences.Editor) {
		saveWithoutApply(value as Long?, editor)
	}

	override fun load(): Long? {
		return try {
			// A stored -1 reads back as -1; the default is used only when contains is false.
			if (prefs.contains(key)) prefs.getLong(key, -1) else default as Long?
		} catch (e: Exception) {
			LogUtils.logE(TAG, e.message)
			default as Long?
		}
	}

	protected fun saveWithoutApply(l: Long?, editor: SharedPreferences.Editor) {
		// A null l makes !! throw, so null cannot be stored.
		editor.putLong(key, l!!)
	}

	companion object {
		private const val TAG = "LongPreference"
	}
}
