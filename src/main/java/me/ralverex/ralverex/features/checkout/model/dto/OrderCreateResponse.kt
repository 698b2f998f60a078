/*
 * Server reply to order creation. Every field is nullable, and the error property inherited from
 * BaseResponse is set by OrderCreateResponseJsonAdapter only when the JSON contains an error key.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.profile.model.dto.Subscription

@JsonClass(generateAdapter = true)
class OrderCreateResponse(
  val order: OrderType?,
  val subscription: Subscription?,
  @Json(name = "coffee_points_count")
  val coffeeStickersCount: Int?,
  @Json(name = "is_bundle_offer_available")
  val isBundleOfferAvailable: Boolean?,
  @Json(name = "bonus_points")
  val bonusPoints: Int?,
  @Json(name = "client_secret")
  val clientSecret: String?,
) : BaseResponse()
