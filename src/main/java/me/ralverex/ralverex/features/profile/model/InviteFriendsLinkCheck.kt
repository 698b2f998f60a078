/*
 * Checks an invite-friends link for an order id and device id through the web client, using the
 * RequestBase start and stop lifecycle. A valid response body is kept in data. data can be read
 * from outside but is set only by the callback.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.InviteFriendLinkCheckResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class InviteFriendsLinkCheck : RequestBase() {
    var data: InviteFriendLinkCheckResponse? = null
        private set

    fun requestInviteFriendsLinkCheck(orderId: Long, deviceId: String) {
        startRequest {
            App.injector.getWebClient().requestCheckInviteFriendsLink(orderId, deviceId, object : RequestHandlerBaseResponse<InviteFriendLinkCheckResponse>(
                InviteFriendLinkCheckResponse::class.java,
                this@InviteFriendsLinkCheck
            ) {
                override fun onReceiveValidResult(body: InviteFriendLinkCheckResponse) {
                    // The body is stored before stopRequest(), so data is filled when the request
                    // ends.
                    data = body
                    stopRequest()
                }
            })
        }
    }
}
