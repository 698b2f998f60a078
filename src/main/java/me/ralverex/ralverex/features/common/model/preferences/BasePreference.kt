package me.ralverex.ralverex.features.common.model.preferences

import android.content.Context
import android.content.SharedPreferences

import me.ralverex.ralverex.App

/**
 * The preference files and the values read from them, shared by all preference objects.
 */
object BasePreference {
	/**
	 * The file of preferences made without a file name (Android's default preferences file).
	 */
	const val DEFAULT_PREFERENCE_FILE_NAME = "me.ralverex.ralverex_preferences"

	private val cache = HashMap<String, Any>()

	@JvmStatic
	fun getSharedPreferences(preferenceFileName: String?): SharedPreferences =
		App.getInstance().getSharedPreferences(preferenceFileName ?: DEFAULT_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)

	/**
	 * Forgets the values read so far: a new Application (App.onCreate) reads its own files.
	 */
	internal fun clearCache() = synchronized(cache) { cache.clear() }

	internal fun getCached(preferenceFileName: String, key: String): Any? =
		synchronized(cache) { cache["$preferenceFileName/$key"] }

	internal fun putCached(preferenceFileName: String, key: String, value: Any?) {
		synchronized(cache) {
			if (value == null) cache.remove("$preferenceFileName/$key") else cache["$preferenceFileName/$key"] = value
		}
	}

	/**
	 * Removes key from the file (the default file when null), through editor when one is given,
	 * otherwise at once.
	 */
	@JvmStatic
	fun remove(key: String, preferenceFileName: String?, editor: SharedPreferences.Editor?) {
		putCached(preferenceFileName ?: DEFAULT_PREFERENCE_FILE_NAME, key, null)
		if (editor == null) {
			getSharedPreferences(preferenceFileName).edit().remove(key).apply()
		} else {
			editor.remove(key)
		}
	}
}
