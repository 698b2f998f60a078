/*
 * Sends a chosen A/B segment number to the server inside a startRequest block; the response
 * carries no body, so a valid result only ends the request.
 */
package me.ralverex.ralverex.features.dev.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class ABTestsSetSegment : RequestBase() {

    fun requestSetAbSegment(abSegment: Int) {
        startRequest {
            App.injector.webClient.requestAbTestsSetSegment(abSegment, object : RequestHandlerBaseResponseNullBody(this) {
                override fun onReceiveValidResult() {
                    stopRequest()
                }
            })
        }
    }
}
