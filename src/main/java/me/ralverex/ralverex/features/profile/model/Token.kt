package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.profile.model.dto.RefreshTokenResponse
import me.ralverex.ralverex.features.profile.model.dto.TokenType
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

/**
 * The session's access token, kept in the "accessTokenV2" preference. A call answered with 401
 * asks refreshAccessToken for a new one: one refresh runs for all such calls, and a refresh the
 * server refuses ends the session (Models.onAuthorizationError).
 */
class Token : RequestBase() {
    init {
        TokenUpgradePerformer.upgradeIfRequired()
    }

    private val tokenPreference: PreferenceInterface<TokenType?> = App.injector.getObjectPreference("accessTokenV2", TokenType::class.java, null)
    private val refreshListeners = mutableListOf<RefreshListener>()

    val data: TokenType? get() = tokenPreference.get()

    val accessToken: String? get() = data?.accessToken

    fun set(token: TokenType, transaction: TransactionInterface) {
        transaction.put(tokenPreference, token)
    }

    override fun abort() {
        super.abort()
        onRefreshFinished(null, null)
    }

    fun clear(transaction: TransactionInterface) {
        super.clear()
        transaction.put(tokenPreference, null)
    }

    /**
     * Gets an access token newer than sentAccessToken for listener: the current one if it is
     * already newer, else from a refresh (joining the one running).
     */
    fun refreshAccessToken(sentAccessToken: String, listener: RefreshListener) {
        val current = accessToken
        when {
            current == null -> listener.onTokenRefreshFailed(null)
            current != sentAccessToken -> listener.onTokenRefreshed(current)
            else -> {
                refreshListeners.add(listener)
                if (!isUpdating) requestRefreshToken()
            }
        }
    }

    fun removeRefreshListener(listener: RefreshListener) {
        refreshListeners.remove(listener)
    }

    private fun requestRefreshToken() {
        startRequest {
            App.injector.webClient.requestRefreshToken(object : RequestHandlerBaseResponse<RefreshTokenResponse>(RefreshTokenResponse::class.java, this, { responseCode ->
                // The server refuses the refresh token: the session is over.
                if (responseCode in 400..499) {
                    stopRequest()
                    App.injector.models.onAuthorizationError()
                    onRefreshFinished(null, null)
                    true
                } else false
            }) {
                override fun onReceiveValidResult(body: RefreshTokenResponse) {
                    tokenPreference.set(TokenType(body.accessToken, body.expires, body.refreshToken))
                    stopRequest()
                    onRefreshFinished(body.accessToken, null)
                }

                override fun onError(error: RequestError) {
                    super.onError(error)
                    onRefreshFinished(null, error)
                }

                override fun onUnknownError() {
                    super.onUnknownError()
                    onRefreshFinished(null, this@Token.error)
                }
            })
        }
    }

    private fun onRefreshFinished(accessToken: String?, error: RequestError?) {
        val listeners = refreshListeners.toList()
        refreshListeners.clear()
        for (listener in listeners) {
            if (accessToken != null) listener.onTokenRefreshed(accessToken) else listener.onTokenRefreshFailed(error)
        }
    }

    interface RefreshListener {
        fun onTokenRefreshed(accessToken: String)

        /**
         * @param error null when the session has ended (the call keeps its 401), else why the
         * refresh failed
         */
        fun onTokenRefreshFailed(error: RequestError?)
    }

}
