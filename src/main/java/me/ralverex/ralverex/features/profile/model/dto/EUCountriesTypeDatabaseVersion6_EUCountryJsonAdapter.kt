/*
 * Converts one country entry between EUCountry and a JSON object with the keys name, code and
 * phone_code. All three keys are required. fromJson keeps each value in a nullable local while
 * scanning, then checks for absence when it builds the object. Because of this, the error tells a
 * null value apart from a missing key.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EUCountriesTypeDatabaseVersion6_EUCountryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EUCountriesTypeDatabaseVersion6.EUCountry>() {
    /**
     * Index order drives the when branches below: 0 is name, 1 is code, 2 is phone_code.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "code", "phone_code")

    /**
     * A non-null String adapter shared by both name and code.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * phone_code is read as a primitive int into phoneCode.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType!!,
            emptySet(), "phoneCode"
        )

    override fun toString(): String =
        buildString(63) {
            append("GeneratedJsonAdapter(")
            append("EUCountriesTypeDatabaseVersion6.EUCountry")
            append(')')
        }

    override fun fromJson(reader: JsonReader): EUCountriesTypeDatabaseVersion6.EUCountry {
        reader.beginObject()
        var name: String? = null
        var code: String? = null
        var phoneCode: Int? = null
        while (reader.hasNext()) {
            // Duplicate keys overwrite earlier values, so the last occurrence is kept.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // A null value, as in {"name": null}, throws at once with the unexpected-null
                    // error, and later keys are not read.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    code = stringAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                }
                2 -> {
                    phoneCode = intAdapter.fromJson(reader)
                    if (phoneCode == null) {
                        throw Util.unexpectedNull("phoneCode", "phone_code", reader)
                    }
                }
            }
        }
        reader.endObject()
        return EUCountriesTypeDatabaseVersion6.EUCountry(
            name = if (name == null) {
                // Required fields are checked in the order name, code, phoneCode, so an object
                // missing both name and phone_code reports only name.
                throw Util.missingProperty("name", "name", reader)
            } else {
                name
            },
            code = if (code == null) {
                throw Util.missingProperty("code", "code", reader)
            } else {
                code
            },
            phoneCode = if (phoneCode == null) {
                throw Util.missingProperty("phoneCode", "phone_code", reader)
            } else {
                phoneCode
            }
        )
    }

    override fun toJson(writer: JsonWriter, value: EUCountriesTypeDatabaseVersion6.EUCountry?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The output always contains all three keys, because none of the properties can be null.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("phone_code")
        intAdapter.toJson(writer, value.phoneCode)
        writer.endObject()
    }
}
