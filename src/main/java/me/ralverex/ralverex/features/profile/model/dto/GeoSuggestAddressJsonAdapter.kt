/*
 * Converts GeoSuggestAddress to and from a JSON object with twenty-two nullable string fields. All
 * twenty-two fields go through one nullable String adapter, which Moshi supplies once in the
 * constructor. fromJson accepts keys in any order and matches each against a fixed option table.
 * The returned index picks the local variable to fill, and the address is built only after the
 * object closes. toJson writes the same keys in the same order. The options table order and the
 * numbered cases in fromJson must stay aligned.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GeoSuggestAddressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeoSuggestAddress>() {
    /**
     * A name's position here is the index selectName returns, so 0 is country_code and 21 is
     * postcode. Inserting or reordering a name shifts every case after it in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("country_code", "state", "city", "town", "village",
        "municipality", "city_district", "district", "borough", "suburb", "subdivision", "hamlet",
        "croft", "isolated_dwelling", "quarter", "neighbourhood", "allotments", "city_block",
        "residential", "farm", "farmyard", "postcode")
    /**
     * One adapter serves every field, so all of them follow the same null handling.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "countryCode")

    /**
     * Only a label for debugging; it has no effect on parsing or writing.
     */
    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(").append("GeoSuggestAddress").append(')')
        }
    }

    /**
     * Every field starts null and none is checked afterwards, so a missing key leaves that
     * property null instead of failing.
     */
    override fun fromJson(reader: JsonReader): GeoSuggestAddress {
        var countryCode: String? = null
        var state: String? = null
        var city: String? = null
        var town: String? = null
        var village: String? = null
        var municipality: String? = null
        var cityDistrict: String? = null
        var district: String? = null
        var borough: String? = null
        var suburb: String? = null
        var subdivision: String? = null
        var hamlet: String? = null
        var croft: String? = null
        var isolatedDwelling: String? = null
        var quarter: String? = null
        var neighbourhood: String? = null
        var allotments: String? = null
        var cityBlock: String? = null
        var residential: String? = null
        var farm: String? = null
        var farmyard: String? = null
        var postcode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key and its whole value are consumed so the loop can continue.
                    // For example, a house_number key with an object value is skipped entirely.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null stores null. If a key appears twice, the later value overwrites the
                // earlier one.
                0 -> countryCode = nullableStringAdapter.fromJson(reader)
                1 -> state = nullableStringAdapter.fromJson(reader)
                2 -> city = nullableStringAdapter.fromJson(reader)
                3 -> town = nullableStringAdapter.fromJson(reader)
                4 -> village = nullableStringAdapter.fromJson(reader)
                5 -> municipality = nullableStringAdapter.fromJson(reader)
                6 -> cityDistrict = nullableStringAdapter.fromJson(reader)
                7 -> district = nullableStringAdapter.fromJson(reader)
                8 -> borough = nullableStringAdapter.fromJson(reader)
                9 -> suburb = nullableStringAdapter.fromJson(reader)
                10 -> subdivision = nullableStringAdapter.fromJson(reader)
                11 -> hamlet = nullableStringAdapter.fromJson(reader)
                12 -> croft = nullableStringAdapter.fromJson(reader)
                13 -> isolatedDwelling = nullableStringAdapter.fromJson(reader)
                14 -> quarter = nullableStringAdapter.fromJson(reader)
                15 -> neighbourhood = nullableStringAdapter.fromJson(reader)
                16 -> allotments = nullableStringAdapter.fromJson(reader)
                17 -> cityBlock = nullableStringAdapter.fromJson(reader)
                18 -> residential = nullableStringAdapter.fromJson(reader)
                19 -> farm = nullableStringAdapter.fromJson(reader)
                20 -> farmyard = nullableStringAdapter.fromJson(reader)
                21 -> postcode = nullableStringAdapter.fromJson(reader)
            }
        }
        // Closes the object so the reader is positioned after it for whatever adapter called this
        // one.
        reader.endObject()
        // Named arguments make the mapping independent of constructor order. Constructing the
        // object also computes cityPrintable, statePrintable and postcodePrintable.
        return GeoSuggestAddress(
            countryCode = countryCode,
            state = state,
            city = city,
            town = town,
            village = village,
            municipality = municipality,
            cityDistrict = cityDistrict,
            district = district,
            borough = borough,
            suburb = suburb,
            subdivision = subdivision,
            hamlet = hamlet,
            croft = croft,
            isolatedDwelling = isolatedDwelling,
            quarter = quarter,
            neighbourhood = neighbourhood,
            allotments = allotments,
            cityBlock = cityBlock,
            residential = residential,
            farm = farm,
            farmyard = farmyard,
            postcode = postcode
        )
    }

    /**
     * Non-null values only; a nullable slot needs nullSafe on this adapter.
     */
    override fun toJson(writer: JsonWriter, address: GeoSuggestAddress?) {
        if (address == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Only the raw fields are written; the printable values are not, and they are recomputed
        // when the JSON is read back.
        writer.beginObject()
        writer.name("country_code")
        // A null value is written as JSON null, or the name is dropped if the writer does not
        // serialize nulls.
        nullableStringAdapter.toJson(writer, address.countryCode)
        writer.name("state")
        nullableStringAdapter.toJson(writer, address.state)
        writer.name("city")
        nullableStringAdapter.toJson(writer, address.city)
        writer.name("town")
        nullableStringAdapter.toJson(writer, address.town)
        writer.name("village")
        nullableStringAdapter.toJson(writer, address.village)
        writer.name("municipality")
        nullableStringAdapter.toJson(writer, address.municipality)
        writer.name("city_district")
        nullableStringAdapter.toJson(writer, address.cityDistrict)
        writer.name("district")
        nullableStringAdapter.toJson(writer, address.district)
        writer.name("borough")
        nullableStringAdapter.toJson(writer, address.borough)
        writer.name("suburb")
        nullableStringAdapter.toJson(writer, address.suburb)
        writer.name("subdivision")
        nullableStringAdapter.toJson(writer, address.subdivision)
        writer.name("hamlet")
        nullableStringAdapter.toJson(writer, address.hamlet)
        writer.name("croft")
        nullableStringAdapter.toJson(writer, address.croft)
        writer.name("isolated_dwelling")
        nullableStringAdapter.toJson(writer, address.isolatedDwelling)
        writer.name("quarter")
        nullableStringAdapter.toJson(writer, address.quarter)
        writer.name("neighbourhood")
        nullableStringAdapter.toJson(writer, address.neighbourhood)
        writer.name("allotments")
        nullableStringAdapter.toJson(writer, address.allotments)
        writer.name("city_block")
        nullableStringAdapter.toJson(writer, address.cityBlock)
        writer.name("residential")
        nullableStringAdapter.toJson(writer, address.residential)
        writer.name("farm")
        nullableStringAdapter.toJson(writer, address.farm)
        writer.name("farmyard")
        nullableStringAdapter.toJson(writer, address.farmyard)
        writer.name("postcode")
        nullableStringAdapter.toJson(writer, address.postcode)
        // Must match beginObject above, or the writer is left inside an unclosed object.
        writer.endObject()
    }
}
