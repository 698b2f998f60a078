/*
 * Models the subscription create response: optional subscription data, client secret and payment
 * method id, plus the error inherited from BaseResponse.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.profile.model.dto.Subscription

@JsonClass(generateAdapter = true)
class SubscriptionCreateResponse(

	@Json(name = "subscription_item")
	val subscriptionData: SubscriptionData?,

	@Json(name = "client_secret")
	val stripeClientSecret: String?,

	@Json(name = "payment_method_id")
	val stripePaymentMethodId: String?

) : BaseResponse() {
	/**
	 * Its adapter requires subscription but accepts a missing or null order.
	 */
	@JsonClass(generateAdapter = true)
	class SubscriptionData(val subscription: Subscription, val order: OrderType?)
}
