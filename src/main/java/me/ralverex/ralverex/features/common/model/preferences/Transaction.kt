/*
 * begin() makes an empty transaction, and remove() and putPreference() queue keys and preferences
 * and return the same object for chaining. end() opens the default file's editor first and sends
 * every queued removal there. It then writes each preference into the editor of its own file, from
 * RealBasePreference.prefs or else the default file, and applies every editor.
 */
package me.ralverex.ralverex.features.common.model.preferences

/**
 * Collects preference writes and removals and applies them together in end(), one editor per
 * preference file.
 */
class Transaction private constructor() : TransactionInterface {
	private val preferences = LinkedHashSet<PreferenceInterface<*>>()
	private val removedKeys = ArrayList<String>()

	override fun remove(key: String): TransactionInterface {
		removedKeys.add(key)
		return this
	}

	override fun putPreference(preference: PreferenceInterface<*>): TransactionInterface {
		// Removing first replaces an equal preference already queued with this one and moves it to
		// the end of the write order.
		preferences.remove(preference)
		preferences.add(preference)
		return this
	}

	override fun end() {
		val defaultPrefs = BasePreference.getSharedPreferences(null)
		val editors = LinkedHashMap<Any, android.content.SharedPreferences.Editor>()
		val defaultEditor = editors.getOrPut(defaultPrefs) { defaultPrefs.edit() }
		// Keys are removed from the default file only, before any put.
		removedKeys.forEach { BasePreference.remove(it, null, defaultEditor) }
		preferences.forEach { preference ->
			val prefs = (preference as? RealBasePreference)?.prefs ?: defaultPrefs
			preference.putInEditor(editors.getOrPut(prefs) { prefs.edit() })
		}
		editors.values.forEach { it.apply() }
	}

	companion object {
		@JvmStatic
		fun begin(): TransactionInterface = Transaction()

		/**
		 * Runs block on a new transaction and ends it.
		 */
		@JvmStatic
		fun transaction(block: TransactionInterface.() -> Unit) {
			begin().apply(block).end()
		}
	}
}
