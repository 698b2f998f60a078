package me.ralverex.ralverex.network

import me.ralverex.ralverex.features.common.model.utils.RequestError

/**
 * Receives the outcome of a WebRequest on the main thread: the HTTP response (any status), or
 * onError with a network error when no response came.
 */
interface WebResponseHandler {

    fun onResponse(responseCode: Int, body: String?, request: WebRequestInterface)

    fun onError(error: RequestError)

    companion object {
        @JvmStatic
        fun isSuccessfulResponse(responseCode: Int) = responseCode in 200..299
    }
}
