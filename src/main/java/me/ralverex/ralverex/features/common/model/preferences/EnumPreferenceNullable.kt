/*
 * Stores an enum preference by constant name and maps it back with Enum.valueOf on clazz.
 */
package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences

import me.ralverex.ralverex.utils.LogUtils

class EnumPreferenceNullable<T : Enum<T>> : RealBasePreference {
	private val clazz: Class<T>

	constructor(key: String, clazz: Class<T>, defaultValue: T?) : super(key, defaultValue) {
		// clazz is set before get() runs, since load reads it.
		this.clazz = clazz
		get()
	}

	override fun saveWithoutApply(value: Any?, editor: SharedPreferences.Editor) {
		saveWithoutApply(value as Enum<*>?, editor)
	}

	@Suppress("unchecked_cast")
	override fun load(): Enum<*>? {
		return try {
			// If nothing is stored and the default is null, getString gives null and load returns
			// null. An unknown stored name makes valueOf throw, and the catch returns the default.
			java.lang.Enum.valueOf(clazz, prefs.getString(key, (default as T?)?.name) ?: return null)
		} catch (e: Exception) {
			LogUtils.logE(TAG, e.message)
			default as T?
		}
	}

	protected fun saveWithoutApply(e: Enum<*>?, editor: SharedPreferences.Editor) {
		editor.putString(key, e!!.name)
	}

	companion object {
		private const val TAG = "EnumPreferenceNullable"
	}
}
