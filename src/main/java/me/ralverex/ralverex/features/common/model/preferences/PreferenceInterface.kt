package me.ralverex.ralverex.features.common.model.preferences

import android.content.SharedPreferences

/**
 * Values pass as Any?, and each implementation casts them to its own type. T is the type that get
 * returns.
 */
interface PreferenceInterface<out T> {
	fun set(value: Any?)
	fun setSync(value: Any?)
	fun setWithoutApply(value: Any?, transaction: TransactionInterface?)
	fun get(): T
	fun putInEditor(editor: SharedPreferences.Editor)
}
