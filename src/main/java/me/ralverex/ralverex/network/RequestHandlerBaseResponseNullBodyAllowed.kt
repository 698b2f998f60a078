/*
 * Dispatches a response of a BaseResponse subtype whose body may be null. An optional
 * responseCodeHandler sees the status code first, and if it returns true nothing else runs. On
 * success the body, null included, passes down a chain of onReceiveValidResult overloads, each
 * forwarding to the one with fewer arguments, so a subclass overrides only the level it needs. On
 * failure onError gets the parsed error, or onUnknownError runs when the error is absent, and then
 * the response is logged.
 */
package me.ralverex.ralverex.network

import java.lang.reflect.Type

import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.RequestError

abstract class RequestHandlerBaseResponseNullBodyAllowed<T : BaseResponse> @JvmOverloads constructor(type: Type, request: RequestBase, private val responseCodeHandler: ObjectHandler.ResponseCodeHandler? = null) : ObjectHandler(type, request) {

    public override fun onReceiveResult(o: Any?, error: BaseResponse.Error?, responseCode: Int, request: WebRequestInterface) {
        @Suppress("UNCHECKED_CAST")
        onReceiveResult(o as T?, error, responseCode, request)
    }

    protected open fun onReceiveResult(response: T?, error: BaseResponse.Error?, responseCode: Int, request: WebRequestInterface) {
        // A null handler yields null, which is not true, so the normal dispatch runs.
        if (responseCodeHandler?.handleResponseCode(responseCode) != true) {
            if (WebResponseHandler.isSuccessfulResponse(responseCode)) {
                onReceiveValidResult(response, responseCode)
            } else {
                if (error == null) {
                    onUnknownError()
                    logWebResponseError("Response body \"error\" required, but is null", request, responseCode, response)
                } else {
                    onError(RequestError(error))
                    logWebResponseError(error.getPrintableMessage(), request, responseCode, response)
                }
            }
        }
    }

    protected open fun onReceiveValidResult(response: T?, responseCode: Int) {
        onReceiveValidResult(response)
    }

    protected open fun onReceiveValidResult(response: T?) {
        onReceiveValidResult()
    }

    protected open fun onReceiveValidResult() {
    }
}
