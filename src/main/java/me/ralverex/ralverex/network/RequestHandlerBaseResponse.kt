/*
 * Turns a parsed result into one outcome: the body as T, a RequestError built from the server's
 * error, or an unknown error. Both error kinds are logged.
 */
package me.ralverex.ralverex.network

import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.RequestError

/**
 * Like RequestHandlerBaseResponseNullBodyAllowed, but a success must carry a body of type T;
 * without one it counts as an unknown error.
 */
abstract class RequestHandlerBaseResponse<T : BaseResponse> @JvmOverloads constructor(c: Class<T>, request: RequestBase, private val responseCodeHandler: ObjectHandler.ResponseCodeHandler? = null) : ObjectHandler(c, request) {

    override fun onReceiveResult(o: Any?, error: BaseResponse.Error?, responseCode: Int, request: WebRequestInterface) {
        // A responseCodeHandler that returns true takes the whole response, and none of the calls
        // below happen, not even the logging.
        if (responseCodeHandler?.handleResponseCode(responseCode) != true) {
            if (WebResponseHandler.isSuccessfulResponse(responseCode)) {
                if (o == null) {
                    onUnknownError()
                    logWebResponseError("Response body required, but is null", request, responseCode, o)
                } else {
                    // The cast holds because c is the type ObjectHandler parsed the success body
                    // into.
                    @Suppress("UNCHECKED_CAST")
                    onReceiveValidResult(o as T)
                }
            } else if (error == null) {
                onUnknownError()
                logWebResponseError("Response body \"error\" required, but is null", request, responseCode, o)
            } else {
                onError(RequestError(error))
                logWebResponseError(error.getPrintableMessage(), request, responseCode, o)
            }
        }
    }

    protected abstract fun onReceiveValidResult(body: T)
}
