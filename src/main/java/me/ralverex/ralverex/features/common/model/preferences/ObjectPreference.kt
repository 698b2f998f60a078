/*
 * Stores a value of any reflective type as a JSON string, encoding and decoding with the Moshi
 * instance from App.injector. load returns the default when nothing is stored, when reading the
 * string throws, or when the JSON fails to parse or match the type.
 */
package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences

import com.squareup.moshi.JsonDataException

import java.io.IOException
import java.lang.reflect.Type

import me.ralverex.ralverex.App
import me.ralverex.ralverex.utils.LogUtils

class ObjectPreference : RealBasePreference {
	private val type: Type

	constructor(key: String, type: Type, defaultValue: Any?, preferenceFileName: String? = null) : super(key, defaultValue, preferenceFileName) {
		// type is set before get() runs, since load and saveWithoutApply both use it.
		this.type = type
		get()
	}

	override fun load(): Any? {
		var json: String? = null
		try {
			json = prefs.getString(key, null)
		} catch (e: Exception) {
			LogUtils.logE(TAG, e.message)
		}
		// Example: with nothing stored, json stays null and the default is returned without
		// calling Moshi.
		return if (json == null) {
			default
		} else {
			try {
				App.injector.moshi.adapter<Any>(type).fromJson(json)
			} catch (e: JsonDataException) {
				LogUtils.logE(TAG, e.message)
				default
			} catch (e: IOException) {
				LogUtils.logE(TAG, e.message)
				default
			}
		}
	}

	override fun saveWithoutApply(value: Any?, editor: SharedPreferences.Editor) {
		// The adapter is looked up from type on every save, and so is the one in load.
		val json = App.injector.moshi.adapter<Any?>(type).toJson(value)
		editor.putString(key, json)
	}

	companion object {
		private const val TAG = "ObjectPreference"
	}
}
