/*
 * Fixes the handled type to BaseResponse, so subclasses get the null-tolerant dispatch without
 * passing a Type, and the response-code handler stays optional.
 */
package me.ralverex.ralverex.network

import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

abstract class RequestHandlerBaseResponseNullBody @JvmOverloads constructor(request: RequestBase, responseCodeHandler: ObjectHandler.ResponseCodeHandler? = null) : RequestHandlerBaseResponseNullBodyAllowed<BaseResponse>(BaseResponse::class.java, request, responseCodeHandler)
