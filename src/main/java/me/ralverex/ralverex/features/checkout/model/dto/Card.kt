/*
 * Holds a saved payment card read from JSON by Moshi. It keeps the raw type string as typeStr and
 * exposes it as a CardType through the type property.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.view.utils.watcher.CardType

@JsonClass(generateAdapter = true)
class Card(
	val id: Long,
	@Json(name = "type") val typeStr: String,
	@Json(name = "last4") val last4Digits: String,
	@Json(name = "expiration_year") val expirationYear: Int,
	@Json(name = "expiration_month") val expirationMonth: Int
): BaseResponse() {
	/**
	 * The value is worked out again on every access. The match is exact and case-sensitive, so
	 * "Visa", "VISA" or any string outside the six listed maps to CardType.Unknown.
	 */
	val type: CardType
		get() = when (typeStr) {
			"mastercard" -> CardType.Mastercard
			"amex" -> CardType.AmericanExpress
			"diners" -> CardType.DinersClub
			"discover" -> CardType.Discover
			"jcb" -> CardType.Jcb
			"visa" -> CardType.Visa
			else -> CardType.Unknown
		}
}
