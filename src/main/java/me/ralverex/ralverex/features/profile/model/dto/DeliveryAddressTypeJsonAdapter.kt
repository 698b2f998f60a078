/*
 * Reads and writes a delivery address as a JSON object with snake_case keys, converting it to and
 * from a DeliveryAddressType. fromJson walks the object's keys and hands each known key's value to
 * one of three delegate adapters taken from the shared Moshi instance. It collects the results in
 * local variables and builds the address once the object closes. The error property is assigned
 * after construction, and only when its key was present. toJson writes all thirteen keys in a
 * fixed order through the same delegates.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class DeliveryAddressTypeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeliveryAddressType>() {
    /**
     * Positions in this list are the numbers matched by the when branches in fromJson, so
     * inserting or reordering a name shifts every later field; for example "city" is index 5 and
     * lands in the city variable.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "phone_number", "first_name", "last_name", "country",
        "country_name", "city", "street_address1", "street_address2",
        "postcode", "state", "identity_number", "email", "error"
    )

    private val nullablePhoneNumberAdapter:
            JsonAdapter<DeliveryAddressType.PhoneNumber?> =
        moshi.adapter(
            DeliveryAddressType.PhoneNumber::class.java, emptySet(),
            "phoneNumber"
        )

    /**
     * One nullable string adapter serves all eleven string keys, not only first_name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "firstName")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
        moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(")
            append("DeliveryAddressType")
            append(')')
        }

    override fun fromJson(reader: JsonReader): DeliveryAddressType {
        reader.beginObject()
        var phoneNumber: DeliveryAddressType.PhoneNumber? = null
        var firstName: String? = null
        var lastName: String? = null
        var country: String? = null
        var countryName: String? = null
        var city: String? = null
        var streetAddress1: String? = null
        var streetAddress2: String? = null
        var postcode: String? = null
        var state: String? = null
        var identityNumber: String? = null
        var email: String? = null
        var error: BaseResponse.Error? = null
        // Records whether the error key appeared at all, so an explicit JSON null can be told
        // apart from an absent key.
        var `error$set` = false
        // A key that repeats overwrites the earlier value, so the last occurrence wins; a key that
        // never appears leaves its field null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed whole, name then value, so unexpected fields,
                    // including nested objects, are ignored instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    phoneNumber = nullablePhoneNumberAdapter.fromJson(reader)
                }
                1 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    // The JSON key country fills the countryCode property, while country_name
                    // fills countryName.
                    country = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    countryName = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    city = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    streetAddress1 = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    streetAddress2 = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    postcode = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    state = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    identityNumber = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    email = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    `error$set` = true
                }
            }
        }
        reader.endObject()
        val result = DeliveryAddressType(
            phoneNumber = phoneNumber,
            firstName = firstName,
            lastName = lastName,
            countryCode = country,
            countryName = countryName,
            city = city,
            streetAddress1 = streetAddress1,
            streetAddress2 = streetAddress2,
            postcode = postcode,
            state = state,
            identityNumber = identityNumber,
            email = email
        )
        // With the key absent, result.error keeps whatever DeliveryAddressType sets on
        // construction; with "error": null present, it is overwritten with null.
        if (`error$set`) {
            result.error = error
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: DeliveryAddressType?) {
        // A null address is rejected here; callers that need nullable output must use nullSafe(),
        // as the message says.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether those nulls appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("phone_number")
        nullablePhoneNumberAdapter.toJson(writer, value.phoneNumber)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, value.firstName)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, value.lastName)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value.countryCode)
        writer.name("country_name")
        nullableStringAdapter.toJson(writer, value.countryName)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value.city)
        writer.name("street_address1")
        nullableStringAdapter.toJson(writer, value.streetAddress1)
        writer.name("street_address2")
        nullableStringAdapter.toJson(writer, value.streetAddress2)
        writer.name("postcode")
        nullableStringAdapter.toJson(writer, value.postcode)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)
        writer.name("identity_number")
        nullableStringAdapter.toJson(writer, value.identityNumber)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
