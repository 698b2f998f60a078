/*
 * Wraps an OkHttp request with a WebResponseHandler. send enqueues it, the body is read on
 * OkHttp's thread, and each outcome is posted to the main thread unless abort was called. On a
 * 401, the sent token goes to App.injector.token for refresh; the listener then either rebuilds
 * and resends the request or answers the handler.
 */
package me.ralverex.ralverex.network

import android.os.Handler
import android.os.Looper

import java.io.IOException

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.profile.model.Token

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * One call to the server, sent asynchronously; its handler hears the outcome on the main thread.
 * A 401 to a call made with an access token refreshes the token once and sends the call again.
 */
class WebRequest private constructor(
        request: Request,
        override val requestBody: String?,
        private val handler: WebResponseHandler?,
        private val client: OkHttpClient
) : WebRequestInterface {

    enum class HttpMethod {
        Get,
        Post,
        Put,
        Patch,
        Delete
    }

    /**
     * Each override only narrows the return type to Builder, so a chain keeps reaching
     * build(handler, client).
     */
    class Builder : RequestBuilder() {
        private var bodyString: String? = null

        override fun url(url: String): Builder {
            super.url(url)
            return this
        }

        override fun post(): Builder {
            super.post()
            return this
        }

        override fun delete(): Builder {
            super.delete()
            return this
        }

        override fun bodyJson(method: HttpMethod, value: Any?): Builder {
            super.bodyJson(method, value)
            return this
        }

        override fun body(method: HttpMethod, contentType: String, body: String): Builder {
            super.body(method, contentType, body)
            // Only this path records the text, which becomes requestBody for logging.
            bodyString = body
            return this
        }

        override fun addHeader(name: String, value: String): Builder {
            super.addHeader(name, value)
            return this
        }

        fun build(handler: WebResponseHandler?, client: OkHttpClient) = WebRequest(build(), bodyString, handler, client)
    }

    var request: Request = request
        private set

    override val url: String get() = request.url.toString()

    override val method: String get() = request.method

    /**
     * Set by send and read when a 401 arrives, so the refresh call itself cannot start another
     * refresh.
     */
    private var isRefreshTokenRequest = false
    /**
     * Limits refreshing to once per WebRequest: a resent call that gets 401 again goes to the
     * handler.
     */
    private var isSentAgainAfterRefresh = false
    /**
     * Written by abort and read in blocks posted from OkHttp's threads and in refresh callbacks,
     * so the write must be seen across threads.
     */
    @Volatile
    private var isAborted = false
    @Volatile
    private var call: Call? = null
    private var refreshListener: Token.RefreshListener? = null

    /**
     * @param isRefreshTokenRequest true for the token refresh itself, whose 401 starts no refresh
     */
    fun send(isRefreshTokenRequest: Boolean) {
        this.isRefreshTokenRequest = isRefreshTokenRequest
        enqueue()
    }

    private fun enqueue() {
        // An OkHttp Call runs only once, so each send or resend makes a new one. call is replaced
        // so that abort cancels the current one.
        val call = client.newCall(request)
        this.call = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                postToMainThread { handler?.onError(RequestError.createNetworkError()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // use closes the response whether or not reading succeeds, and a read failure
                    // is reported as a network error like any failed call.
                    response.use { it.body?.string() }
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                postToMainThread { onResponse(response.code, body) }
            }
        })
    }

    private fun postToMainThread(block: () -> Unit) {
        mainHandler.post {
            // The check runs when the block reaches the main thread, so an abort between the
            // response and its delivery still silences the handler.
            if (!isAborted) block()
        }
    }

    private fun onResponse(responseCode: Int, body: String?) {
        val sentAccessToken = request.header(HEADER_ACCESS_TOKEN)
        // For example, a first 401 with a token sets isSentAgainAfterRefresh and refreshes; if the
        // resent call gets 401 too, the flag routes it to the handler. A call sent without the
        // header has no token to refresh.
        if (responseCode == 401 && !isRefreshTokenRequest && !isSentAgainAfterRefresh && sentAccessToken != null) {
            isSentAgainAfterRefresh = true
            val listener = object : Token.RefreshListener {
                override fun onTokenRefreshed(accessToken: String) {
                    refreshListener = null
                    if (!isAborted) {
                        // header() replaces the old token rather than adding a second one.
                        request = request.newBuilder().header(HEADER_ACCESS_TOKEN, accessToken).build()
                        enqueue()
                    }
                }

                override fun onTokenRefreshFailed(error: RequestError?) {
                    refreshListener = null
                    if (!isAborted) {
                        // A refused refresh answers the call with its own 401; a failed one with
                        // the refresh's error.
                        if (error == null) handler?.onResponse(responseCode, body, this@WebRequest) else handler?.onError(error)
                    }
                }
            }
            // Kept so abort can unregister it from the token holder.
            refreshListener = listener
            App.injector.token.refreshAccessToken(sentAccessToken, listener)
        } else {
            handler?.onResponse(responseCode, body, this)
        }
    }

    override fun abort() {
        isAborted = true
        // A cancelled call reports onFailure, which postToMainThread then drops since isAborted is
        // already set.
        call?.cancel()
        refreshListener?.let {
            refreshListener = null
            App.injector.token.removeRefreshListener(it)
        }
    }

    companion object {
        const val HEADER_ACCESS_TOKEN = "X-Access-Token"

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    }
}
