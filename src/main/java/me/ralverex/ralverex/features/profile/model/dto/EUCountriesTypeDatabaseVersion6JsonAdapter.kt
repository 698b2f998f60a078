/*
 * Parses the top-level object holding the country list into EUCountriesTypeDatabaseVersion6 and
 * writes it back. Only the countries key is read and all other keys are skipped. Each list element
 * is handled by the EUCountry adapter that Moshi finds for that element type.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EUCountriesTypeDatabaseVersion6JsonAdapter(
    moshi: Moshi
) : JsonAdapter<EUCountriesTypeDatabaseVersion6>() {
    private val options: JsonReader.Options = JsonReader.Options.of("countries")

    /**
     * The parameterized List type lets Moshi build a collection adapter that reads a JSON array
     * element by element.
     */
    private val listOfEUCountryAdapter:
            JsonAdapter<List<EUCountriesTypeDatabaseVersion6.EUCountry>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                EUCountriesTypeDatabaseVersion6.EUCountry::class.java
            ),
            emptySet(), "countries"
        )

    override fun toString(): String =
        buildString(53) {
            append("GeneratedJsonAdapter(")
            append("EUCountriesTypeDatabaseVersion6")
            append(')')
        }

    override fun fromJson(reader: JsonReader): EUCountriesTypeDatabaseVersion6 {
        reader.beginObject()
        var countries: List<EUCountriesTypeDatabaseVersion6.EUCountry>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    countries = listOfEUCountryAdapter.fromJson(reader)
                    // An explicit "countries": null is rejected as an unexpected null, which is a
                    // different error from the missing-key one thrown below.
                    if (countries == null) {
                        throw Util.unexpectedNull("countries", "countries", reader)
                    }
                }
            }
        }
        reader.endObject()
        return EUCountriesTypeDatabaseVersion6(
            countries = if (countries == null) {
                // An empty array is accepted and yields an empty list; only an absent countries
                // key reaches this throw.
                throw Util.missingProperty("countries", "countries", reader)
            } else {
                countries
            }
        )
    }

    override fun toJson(writer: JsonWriter, value: EUCountriesTypeDatabaseVersion6?) {
        if (value == null) {
            // Like the other adapters here, a null root value throws instead of being written as
            // JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("countries")
        listOfEUCountryAdapter.toJson(writer, value.countries)
        writer.endObject()
    }
}
