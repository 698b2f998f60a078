/*
 * Holds a geographic search suggestion together with a display name that has a trailing ", United
 * States" removed.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GeoSuggest(
    @Json(name = "display_name")
    val displayName_: String,
    val category: String,
    val type: String,
    val address: GeoSuggestAddress
) {
    val displayName: String

    init {
        // The strict > keeps a name that is only the suffix unchanged; "Ohio, united states" (19
        // chars) matches ignoring case and becomes "Ohio".
        displayName = if (displayName_.length > US_COUNTRY.length &&
            displayName_.substring(displayName_.length - US_COUNTRY.length)
                .equals(US_COUNTRY, ignoreCase = true)
        ) {
            displayName_.substring(0, displayName_.length - US_COUNTRY.length)
        } else {
            displayName_
        }
    }

    companion object {
        private const val US_COUNTRY = ", United States"
    }
}
