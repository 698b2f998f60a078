/*
 * Request body that is written to JSON as the payment_method_id and is_default_card fields.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CardAddRequest(
	@Json(name = "payment_method_id") val paymentMethodId: String,
	@Json(name = "is_default_card") val setDefaultCard: Boolean
)
