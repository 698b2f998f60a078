/*
 * Sends a logout request whose response carries no body, wrapped in RequestBase's start and stop
 * lifecycle. A valid reply only ends the request.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class Logout : RequestBase() {
    fun requestLogout() {
        startRequest {
            App.injector.getWebClient().requestLogout(object : RequestHandlerBaseResponseNullBody(this@Logout) {
                override fun onReceiveValidResult() {
                    stopRequest()
                }
            })
        }
    }
}
