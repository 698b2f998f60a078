package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences

/**
 * One value of a SharedPreferences file. Reads go through a cache shared by every preference
 * object of the same file and key, so two objects made for one key never disagree, and a stored
 * object is parsed only once. A null value removes the key, so it then reads as the default.
 */
abstract class RealBasePreference(
	val key: String,
	val default: Any?,
	preferenceFileName: String? = null
) : PreferenceInterface<Any?> {

	private val fileName: String = preferenceFileName ?: BasePreference.DEFAULT_PREFERENCE_FILE_NAME

	val prefs: SharedPreferences = BasePreference.getSharedPreferences(fileName)

	/**
	 * The value last given to this object, which putInEditor writes.
	 */
	private var value: Any? = null

	abstract fun load(): Any?

	abstract fun saveWithoutApply(value: Any?, editor: SharedPreferences.Editor)

	override fun get(): Any? {
		BasePreference.getCached(fileName, key)?.let { return it }
		val loaded = load()
		if (loaded != null && prefs.contains(key)) {
			BasePreference.putCached(fileName, key, loaded)
		}
		return loaded
	}

	override fun set(value: Any?) {
		setWithoutApply(value, null)
		prefs.edit().also { putInEditor(it) }.apply()
	}

	override fun setSync(value: Any?) {
		setWithoutApply(value, null)
		prefs.edit().also { putInEditor(it) }.commit()
	}

	/**
	 * Reads see the value at once; it is written when the transaction ends.
	 */
	override fun setWithoutApply(value: Any?, transaction: TransactionInterface?) {
		this.value = value
		BasePreference.putCached(fileName, key, value)
		transaction?.putPreference(this)
	}

	override fun putInEditor(editor: SharedPreferences.Editor) {
		val value = value
		if (value == null) {
			editor.remove(key)
		} else {
			saveWithoutApply(value, editor)
		}
	}
}
