/*
 * Handles responses that must carry a body of type T. A success code with a non-null body is cast
 * to T and sent to onReceiveValidResult. A null body on success, or any failing code, calls
 * onUnknownError and logs the response.
 */
package me.ralverex.ralverex.network

import java.lang.reflect.Type

import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

abstract class RequestHandler<T>(type: Type, request: RequestBase) : ObjectHandler(type, request) {

    override fun onReceiveResult(o: Any?, error: BaseResponse.Error?, responseCode: Int, request: WebRequestInterface) {
        if (WebResponseHandler.isSuccessfulResponse(responseCode)) {
            if (o == null) {
                onUnknownError()
                logWebResponseError("Response body required, but is null", request, responseCode, o)
            } else {
                @Suppress("UNCHECKED_CAST")
                onReceiveValidResult(o as T, responseCode)
            }
        } else {
            // The error argument is not used here, so failures never reach onError.
            onUnknownError()
            logWebResponseError(null, request, responseCode, o)
        }
    }

    protected open fun onReceiveValidResult(response: T, responseCode: Int) {
        onReceiveValidResult(response)
    }

    protected abstract fun onReceiveValidResult(response: T)
}
