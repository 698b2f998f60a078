/*
 * Stores a Boolean preference under key in SharedPreferences through RealBasePreference. load
 * falls back to the default when the key is absent or reading throws, and init calls get() once.
 */
package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences

import me.ralverex.ralverex.utils.LogUtils

class BoolPreference(key: String, defaultValue: Boolean?) : RealBasePreference(key, defaultValue) {
	init {
		get()
	}

	override fun saveWithoutApply(value: Any?, editor: SharedPreferences.Editor) {
		saveWithoutApply(value as Boolean?, editor)
	}

	override fun load(): Boolean? {
		return try {
			if (prefs.contains(key)) prefs.getBoolean(key, false) else default as Boolean?
		} catch (e: Exception) {
			LogUtils.logE(TAG, e.message)
			default as Boolean?
		}
	}

	protected fun saveWithoutApply(b: Boolean?, editor: SharedPreferences.Editor) {
		// A null b makes !! throw, so null cannot be stored this way.
		editor.putBoolean(key, b!!)
	}

	companion object {
		private const val TAG = "BoolPreference"
	}
}
