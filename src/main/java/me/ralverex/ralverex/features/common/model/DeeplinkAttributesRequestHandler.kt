/*
 * Copies the response's attributes map onto the owning DeeplinkAttributes and then ends its
 * request. Errors go to the base handler unchanged.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.features.common.model.dto.DeeplinkAttributesResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

internal class DeeplinkAttributesRequestHandler(private val deeplinkAttributes: DeeplinkAttributes, c: Class<DeeplinkAttributesResponse>) : RequestHandlerBaseResponse<DeeplinkAttributesResponse>(c, deeplinkAttributes) {
    override fun onReceiveValidResult(body: DeeplinkAttributesResponse) {
        // Set before stopRequest, so the attributes are in place when the request ends.
        deeplinkAttributes.attributes = body.attributes
        deeplinkAttributes.stopRequest()
    }
}
