/*
 * Holds the outcome of a permission request and passes it on to the RequestBase listeners.
 */
package me.ralverex.ralverex.features.common.model

import kotlin.properties.Delegates

class RequestPermissionsModel : RequestBase() {

	var requestCode: Int by Delegates.notNull()
		private set
	lateinit var permissions: Array<out String>
		private set
	lateinit var grantResults: IntArray
		private set

	/**
	 * All three properties are set before notifyListeners runs, so listeners read this call's
	 * values; reading any of them before the first call throws IllegalStateException.
	 */
	fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		this.requestCode = requestCode
		this.permissions = permissions
		this.grantResults = grantResults
		notifyListeners()
	}
}
