/*
 * Fetches the lifestyle response through the injected web client and stores it once a valid reply
 * arrives, then stops the request. Clearing resets the stored data.
 */
package me.ralverex.ralverex.features.shop.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.shop.model.dto.LifestyleResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class Lifestyle : RequestBase() {
    var data: LifestyleResponse? = null
        private set

    override fun clear() {
        super.clear()

        data = null
    }

    fun clearAndNotify() {
        abort()
        clear()
        notifyListeners()
    }

    /**
     * Aborts any running request and notifies listeners with empty data before starting a fresh
     * fetch.
     */
    fun clearAndRequestLifestyle() {
        clearAndNotify()
        requestLifestyle()
    }

    fun requestLifestyle() {
        startRequest {
            App.injector.webClient.requestLifestyle(
                    object : RequestHandlerBaseResponse<LifestyleResponse>(LifestyleResponse::class.java, this@Lifestyle) {
                        override fun onReceiveValidResult(body: LifestyleResponse) {
                            data = body
                            stopRequest()
                        }
                    }
            )
        }
    }

    fun isSubscribed(): Boolean? {
        // The local copy lets the mutable property smart-cast. A null result means nothing is
        // loaded yet, which is distinct from false.
        val data = data
        return if (data != null) data.subscription != null else null
    }
}
