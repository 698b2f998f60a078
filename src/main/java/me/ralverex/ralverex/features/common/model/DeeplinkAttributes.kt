/*
 * Fetches attributes for a deeplink id through the web client and keeps them in attributes. That
 * property stays null until a handler in this module sets it.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.App.Companion.injector
import me.ralverex.ralverex.features.common.model.dto.DeeplinkAttributesResponse

class DeeplinkAttributes: RequestBase() {
    var attributes: Map<*, *>? = null
        internal set

    fun requestDeeplinkAttributes(deeplinkId: String) {
        startRequest { injector.webClient.requestDeeplinkAttributes(deeplinkId, DeeplinkAttributesRequestHandler(this, DeeplinkAttributesResponse::class.java)) }
    }
}
