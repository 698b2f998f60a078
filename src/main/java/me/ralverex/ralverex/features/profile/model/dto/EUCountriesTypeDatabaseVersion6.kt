/*
 * Holds a list of countries, each with a name, a code and a numeric phone code read from the
 * phone_code key.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EUCountriesTypeDatabaseVersion6(
    val countries: List<EUCountry>
) {
    @JsonClass(generateAdapter = true)
    class EUCountry(
        val name: String,
        var code: String,
        @Json(name = "phone_code")
        val phoneCode: Int
    )
}
