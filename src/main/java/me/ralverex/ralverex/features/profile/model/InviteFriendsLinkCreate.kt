/*
 * Asks the web client to create an invite-friends link for a device id, inside the RequestBase
 * start and stop lifecycle. The parsed response is kept in data, which only the success callback
 * can set.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.InviteFriendLinkCreateResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class InviteFriendsLinkCreate : RequestBase() {
    var data: InviteFriendLinkCreateResponse? = null
        private set

    fun requestInviteFriendLinkCreate(deviceId: String) {
        startRequest {
            App.injector.getWebClient().requestCreateInviteFriendsLink(deviceId, object : RequestHandlerBaseResponse<InviteFriendLinkCreateResponse>(
                InviteFriendLinkCreateResponse::class.java,
                this@InviteFriendsLinkCreate
            ) {
                override fun onReceiveValidResult(body: InviteFriendLinkCreateResponse) {
                    // The body is stored before stopRequest(), so data is available once the
                    // request is finished.
                    data = body
                    stopRequest()
                }
            })
        }
    }
}
