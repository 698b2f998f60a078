/*
 * Holds the bonus points entries fetched from the web client. requestBonusPointsInfo runs the call
 * inside startRequest, and on a valid response the handler stores the body's items and then calls
 * stopRequest.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.BonusPointsInfo
import me.ralverex.ralverex.features.profile.model.dto.BonusPointsInfoResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class BonusPointsInfos : RequestBase() {

    /**
     * Stays null until a valid response arrives. The presenter reads null as not yet loaded and an
     * empty list as loaded with no entries.
     */
    var items: List<BonusPointsInfo>? = null
        private set

    fun requestBonusPointsInfo() {
        startRequest {
            App.injector.webClient.requestBonusPointsInfos(object : RequestHandlerBaseResponse<BonusPointsInfoResponse>(BonusPointsInfoResponse::class.java, this@BonusPointsInfos) {
                override fun onReceiveValidResult(body: BonusPointsInfoResponse) {
                    items = body.items
                    stopRequest()
                }
            })
        }
    }
}
