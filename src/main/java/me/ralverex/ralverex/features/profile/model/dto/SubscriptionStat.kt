/*
 * Describes a subscription's shipping state as a BaseResponse: status, dispatch time, unsent gift
 * count, total saving as text and the list of gift products. Raw status strings from JSON are kept
 * as they are and turned into enums by statusType getters, on the stat and on each Product.
 * Unrecognized strings become Unknown.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionIsNotEmptyAndWithoutNulls
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

@JsonClass(generateAdapter = true)
class SubscriptionStat(
		val status: String,
		@Json(name = "dispatch_date")
		val dispatchTime: DateYYYYMMDDTHHMMSS_SSSZ,
		@Json(name = "unsent_gifts_count")
		val unsentProductsCount: Int,
		@Json(name = "total_saving_money")
		val totalMoneySaving: String,
		@Json(name = "subscription_gifts")
		@field:CollectionIsNotEmptyAndWithoutNulls
		val products: List<Product>
) : BaseResponse() {
	/**
	 * Recomputed on each access and case-sensitive: "past_due" gives PastDue, while "Active" or
	 * any other string gives Unknown.
	 */
	val statusType get() = when (status) {
		"active" -> Status.Active
		"past_due" -> Status.PastDue
		"trialing" -> Status.Trialing
		else -> Status.Unknown
	}

	@JsonClass(generateAdapter = true)
	data class Product(
			val status: String,
			@Json(name = "image_url")
			val imageUrl: String?
	) {
		/**
		 * Same mapping for products, e.g. "packaging" gives Packaging and anything else gives
		 * Unknown.
		 */
		val statusType get() = when (status) {
			"sent" -> Status.Sent
			"packaging" -> Status.Packaging
			else -> Status.Unknown
		}

		enum class Status {
			Sent, Packaging, Unknown
		}
	}

	enum class Status {
		Trialing, Active, PastDue, Unknown
	}
}
