/*
 * Holds one geocoder address as nullable strings, read from snake_case JSON keys, and derives
 * three display strings from them. The printable values are vals computed in the initializer, so
 * they are fixed when the object is built and never recomputed. None of them is ever null: each
 * falls back to an empty string. countryCode is carried but feeds no derived value.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GeoSuggestAddress(
    @Json(name = "country_code") val countryCode: String?,
    val state: String?,
    val city: String?,
    val town: String?,
    val village: String?,
    val municipality: String?,
    @Json(name = "city_district") val cityDistrict: String?,
    val district: String?,
    val borough: String?,
    val suburb: String?,
    val subdivision: String?,
    val hamlet: String?,
    val croft: String?,
    @Json(name = "isolated_dwelling") val isolatedDwelling: String?,
    val quarter: String?,
    val neighbourhood: String?,
    val allotments: String?,
    @Json(name = "city_block") val cityBlock: String?,
    val residential: String?,
    val farm: String?,
    val farmyard: String?,
    val postcode: String?,
) {
    // First non-empty locality field, checked in this order
    val cityPrintable: String = when {
        // Null and empty are treated alike; with city and town null and village set, the result is
        // the village value.
        !city.isNullOrEmpty() -> city
        !town.isNullOrEmpty() -> town
        !village.isNullOrEmpty() -> village
        !municipality.isNullOrEmpty() -> municipality
        !cityDistrict.isNullOrEmpty() -> cityDistrict
        !district.isNullOrEmpty() -> district
        !borough.isNullOrEmpty() -> borough
        !suburb.isNullOrEmpty() -> suburb
        !subdivision.isNullOrEmpty() -> subdivision
        !hamlet.isNullOrEmpty() -> hamlet
        !croft.isNullOrEmpty() -> croft
        !isolatedDwelling.isNullOrEmpty() -> isolatedDwelling
        !quarter.isNullOrEmpty() -> quarter
        !neighbourhood.isNullOrEmpty() -> neighbourhood
        !allotments.isNullOrEmpty() -> allotments
        !cityBlock.isNullOrEmpty() -> cityBlock
        !residential.isNullOrEmpty() -> residential
        !farm.isNullOrEmpty() -> farm
        // If all nineteen locality fields are null or empty, the when reaches else.
        !farmyard.isNullOrEmpty() -> farmyard
        else -> ""
    }
    /**
     * Turns a null or empty state into an empty string so callers can print it without null
     * checks.
     */
    val statePrintable: String = when {
        !state.isNullOrEmpty() -> state
        else -> ""
    }
    /**
     * Uses the same empty-string fallback as statePrintable, applied to postcode.
     */
    val postcodePrintable: String = when {
        !postcode.isNullOrEmpty() -> postcode
        else -> ""
    }
}
