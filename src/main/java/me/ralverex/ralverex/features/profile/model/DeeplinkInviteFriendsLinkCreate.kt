/*
 * Requests a shareable invite-friends deep link from the web client and keeps the returned link in
 * inviteFriendUrl. The request runs inside RequestBase's startRequest. The response handler stores
 * the link and then calls stopRequest.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.dto.DeeplinkCreateResponse
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class DeeplinkInviteFriendsLinkCreate : RequestBase() {
  /**
   * This stays null until a valid response arrives, and only this class can set it.
   */
  var inviteFriendUrl: String? = null
    private set

  fun requestCreateDeeplink(id: Long) {
    // The given id is sent as text along with fixed properties that mark the link as an
    // invite-friends link.
    val properties = hashMapOf<String, String>().apply {
      this["kind"] = "invite_friends"
      this["id"] = id.toString()
      this["acquisition_source"] = "tell a friend"
    }
    startRequest {
      with(App.injector) {
        webClient.requestDeeplinkCreate(applicationContext.getString(R.string.invite_friends_send_link_title),
          String.format(applicationContext.getString(R.string.invite_friends_send_link_description),
              Formatter.formatPriceWithoutFraction(config.inviteFriends.bonusPointsForRegistrationInUsd, Currency.USD)),
          "https://giftshop.example/images/invite_friends.jpg",
          properties,
          object : RequestHandlerBaseResponse<DeeplinkCreateResponse>(DeeplinkCreateResponse::class.java, this@DeeplinkInviteFriendsLinkCreate) {
            override fun onReceiveValidResult(body: DeeplinkCreateResponse) {
              // The link is stored before stopRequest, so it is already set when the request is
              // seen as finished.
              inviteFriendUrl = body.link
              stopRequest()
            }
          }
        )
      }
    }
  }
}
