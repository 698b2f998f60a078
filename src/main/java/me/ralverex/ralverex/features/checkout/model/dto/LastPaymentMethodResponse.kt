/*
 * Moshi parses the last payment method response, where card and the google_pay entry may each be
 * null or absent.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class LastPaymentMethodResponse(
        val card: Card?,
        @Json(name = "google_pay") val googlePay: GooglePay?
) : BaseResponse() {

    /**
     * GooglePay has no fields, so only whether it is null tells anything.
     */
    @JsonClass(generateAdapter = true)
    class GooglePay
}
