/*
 * Sends the spin-and-win request through the shared web client and keeps the last successful
 * response in data.
 */
package me.ralverex.ralverex.features.spin_and_win.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.spin_and_win.model.dto.UseSpinAndWinResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class UseSpinAndWin : RequestBase() {
    var data: UseSpinAndWinResponse? = null
        private set

    fun requestUseSpinAndWin() {
        // Captured here because inside the handler object, this refers to the handler, which needs
        // the RequestBase.
        val requestBase = this
        startRequest {
            App.injector.webClient.requestUseSpinAndWin(object : RequestHandlerBaseResponse<UseSpinAndWinResponse>(UseSpinAndWinResponse::class.java, requestBase) {
                override fun onReceiveValidResult(body: UseSpinAndWinResponse) {
                    data = body
                    stopRequest()
                }

                // On failure, data keeps its previous value; the weekly drop products are cleared
                // and re-requested before the base error handling runs.
                override fun onError(error: RequestError) {
                    clear()
                    super.onError(error)
                }

                fun clear() {
                    App.injector.weeklyDropProducts.clearAndRequestWeeklyDropProducts()
                }
            })
        }
    }
}
