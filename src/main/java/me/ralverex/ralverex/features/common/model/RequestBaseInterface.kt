/*
 * Declares the contract for a listener-driven request: it is started, optionally with a Producer,
 * observed by listeners, and continued through Abortable handles.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.features.common.model.utils.Abortable
import me.ralverex.ralverex.features.common.model.utils.Producer

interface RequestBaseInterface {

	fun startRequest(producer: Producer? = null): Boolean

	fun addListener(listener: RequestBase.Listener, onAbortListener: RequestBase.OnAbortListener? = null)

	/**
	 * abortRequestIfFirst defaults to false, so a caller must pass true to ask for an abort.
	 */
	fun removeListener(listener: RequestBase.Listener, abortRequestIfFirst: Boolean = false)

	fun continueRequest(abortable: Abortable, holder: Any? = null): Abortable?
}
