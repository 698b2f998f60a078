/*
 * Receives the config response: on success it stores the body and refreshes dependent state, and
 * on error it still resolves store and currency before the base handling.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.features.common.model.dto.ConfigResponse
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

internal class ConfigRequestHandler(private val config: Config, c: Class<ConfigResponse>) : RequestHandlerBaseResponse<ConfigResponse>(c, config) {
    override fun onReceiveValidResult(body: ConfigResponse) {
        // Saved first, because both following calls read data from the preference.
        config.configPreference.set(body)
        config.updateAnalyticsDimensions()
        config.setProfileStoreAndCurrencyIfRequired()
        config.stopRequest()
    }

    override fun onError(error: RequestError) {
        config.setProfileStoreAndCurrencyIfRequired()
        super.onError(error)
    }
}
