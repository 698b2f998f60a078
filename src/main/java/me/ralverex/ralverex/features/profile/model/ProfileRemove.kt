/*
 * Asks the server to remove the profile; a valid empty response just ends the request through
 * stopRequest and changes no local state.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

class ProfileRemove : RequestBase() {
    fun requestProfileRemove() {
        startRequest {
            App.injector.webClient.requestProfileRemove(object : RequestHandlerBaseResponseNullBody(this) {
                override fun onReceiveValidResult() {
                    stopRequest()
                }
            })
        }
    }
}
