package me.ralverex.ralverex.features.common.model.preferences

/**
 * Makes preferences kept in a named preference file.
 */
class PreferenceFactory {
	fun create(preferenceFileName: String, key: String, defaultValue: Long): PreferenceInterface<Long> {
		@Suppress("UNCHECKED_CAST")
		return LongPreference(key, defaultValue, preferenceFileName) as PreferenceInterface<Long>
	}
}
