/*
 * Sits between WebRequest and typed handlers: it takes the raw status and body, parses the body
 * with the app's Moshi instance and passes the result to onReceiveResult. A 2xx body is parsed as
 * type. Any other status is parsed as BaseResponse, and a body that fails to parse there just
 * gives null.
 */
package me.ralverex.ralverex.network

import java.lang.reflect.Type

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.RequestError

/**
 * Parses a response body into type (a success body) or BaseResponse (an error body) and hands
 * the result on; errors end the owning request.
 */
abstract class ObjectHandler(private val type: Type, private val owner: RequestBase) : WebResponseHandler {
    /**
     * Kept so logWebResponseError can log the raw text when a caller hands it a parsed object.
     */
    private var responseBody: String? = null

    final override fun onResponse(responseCode: Int, body: String?, request: WebRequestInterface) {
        responseBody = body
        if (WebResponseHandler.isSuccessfulResponse(responseCode)) {
            val o = try {
                parse(body, type)
            } catch (e: Exception) {
                // An unparseable success body ends the request as an unknown error and never
                // reaches onReceiveResult.
                onUnknownError()
                logWebResponseError(e.message, request, responseCode, body)
                return
            }
            onReceiveResult(o, null, responseCode, request)
        } else {
            val response = try {
                parse(body, BaseResponse::class.java) as BaseResponse?
            } catch (e: Exception) {
                null
            }
            onReceiveResult(response, response?.error, responseCode, request)
        }
    }

    /**
     * A null or blank body gives null without calling Moshi, so an empty 2xx reaches
     * onReceiveResult with null.
     */
    private fun parse(body: String?, type: Type): Any? =
            if (body.isNullOrBlank()) null else App.injector.moshi.adapter<Any>(type).fromJson(body)

    abstract fun onReceiveResult(o: Any?, error: BaseResponse.Error?, responseCode: Int, request: WebRequestInterface)

    override fun onError(error: RequestError) {
        owner.fireError(error)
    }

    open fun onUnknownError() {
        owner.fireUnknownError()
    }

    fun logWebResponseError(message: String?, request: WebRequestInterface, responseCode: Int, response: Any?) {
        // A parsed object is not a String, so the raw body stored in onResponse is logged in its
        // place.
        App.injector.analytics.logWebResponseError(owner.javaClass.simpleName, message, request.requestBody, request.method, request.url, responseCode, response as? String ?: responseBody)
    }

    /**
     * Lets a handler take over some status codes: true means the code was handled.
     */
    fun interface ResponseCodeHandler {
        fun handleResponseCode(responseCode: Int): Boolean
    }
}
