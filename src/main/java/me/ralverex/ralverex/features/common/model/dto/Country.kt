/*
 * Holds a country's name, code, flag, calling code and currency, with the keys calling_code and
 * currency mapped to differently named properties.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Country(
    val name: String,
    val code: String,
    val flag: String,
    @Json(name = "calling_code") val countryPhoneCode: String,
    @Json(name = "currency") val currencyCode: String,
)
