/*
 * Holds a nullable store and currency; Moshi generates its JSON adapter.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class StoreAndCurrencyChangeRequest(
	val store: String?,
	val currency: String?
)
