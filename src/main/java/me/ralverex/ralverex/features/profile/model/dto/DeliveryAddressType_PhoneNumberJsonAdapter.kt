/*
 * Converts a phone number between DeliveryAddressType.PhoneNumber and a JSON object with the keys
 * prefix and number. The integer prefix is required and becomes countryCode, while number may be
 * missing or null; unknown keys are skipped.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeliveryAddressType_PhoneNumberJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeliveryAddressType.PhoneNumber>() {
    private val options: JsonReader.Options = JsonReader.Options.of("prefix", "number")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType!!,
            emptySet(), "countryCode"
        )

    /**
     * This adapter is nullable, so a missing or null number never fails the parse.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "number")

    override fun toString(): String =
        buildString(53) {
            append("GeneratedJsonAdapter(")
            append("DeliveryAddressType.PhoneNumber")
            append(')')
        }

    override fun fromJson(reader: JsonReader): DeliveryAddressType.PhoneNumber {
        reader.beginObject()
        var countryCode: Int? = null
        var number: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    countryCode = intAdapter.fromJson(reader)
                    // A prefix key that is present with a null value fails at once with an
                    // unexpected-null error naming both the property and its JSON key.
                    if (countryCode == null) {
                        throw Util.unexpectedNull("countryCode", "prefix", reader)
                    }
                }
                1 -> {
                    number = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return DeliveryAddressType.PhoneNumber(
            countryCode = if (countryCode == null) {
                // Reached only when prefix never appeared: {"number": "123"} fails as a missing
                // property, while {"prefix": 7} alone succeeds with number left null.
                throw Util.missingProperty("countryCode", "prefix", reader)
            } else {
                countryCode
            },
            number = number
        )
    }

    override fun toJson(writer: JsonWriter, value: DeliveryAddressType.PhoneNumber?) {
        // Writes prefix before number; a null number is passed to the string adapter, so the
        // output depends on the writer's null handling.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("prefix")
        intAdapter.toJson(writer, value.countryCode)
        writer.name("number")
        nullableStringAdapter.toJson(writer, value.number)
        writer.endObject()
    }
}
