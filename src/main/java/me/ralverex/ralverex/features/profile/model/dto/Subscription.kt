/*
 * Holds one subscription for Moshi, with @Json mapping JSON names to property names, e.g. "amount"
 * to price and "end_date" to endTime. The nested UnsubscriptionTrial holds a months count and an
 * amount saved. unsubscriptionTrial is a var, so it can be replaced after parsing.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
class Subscription(
	val id: Long,
	val name: String?,
	@Json(name = "amount")
	val price: BigDecimal,
	@Json(name = "amount_per_month")
	val pricePerMonth: BigDecimal,
	@Json(name = "end_date")
	val endTime: DateYYYYMMDDTHHMMSS_SSSZ?,
	@Json(name = "currency")
	val currencyCode: String,
	@Json(name = "unsubscription_trial")
	var unsubscriptionTrial: UnsubscriptionTrial?
) {
	@JsonClass(generateAdapter = true)
	class UnsubscriptionTrial(
		@Json(name = "months_count")
		val monthsCount: Int,
		@Json(name = "amount_saved")
		val priceSaved: BigDecimal
	)
}
