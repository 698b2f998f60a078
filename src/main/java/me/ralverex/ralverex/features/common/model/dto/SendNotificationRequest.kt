/*
 * Request body for sending a notification; the device token is serialized under the key token, and
 * the product id is nested in a meta object as product_id.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SendNotificationRequest(
        val category: String,
        val meta: Meta,
        @Json(name = "token") val deviceToken: String
) {
    /**
     * Lets callers pass a bare product id, which is wrapped in a Meta.
     */
    constructor(
            category: String,
            productId: Long,
            deviceToken: String
    ) : this(
            category = category,
            meta = Meta(productId),
            deviceToken = deviceToken
    )

    @JsonClass(generateAdapter = true)
    class Meta(
            @Json(name = "product_id") val productId: Long
    )
}
