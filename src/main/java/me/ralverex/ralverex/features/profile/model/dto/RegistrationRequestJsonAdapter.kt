/*
 * Reads and writes RegistrationRequest as a JSON object with snake_case keys for its seven string
 * properties. fromJson collects the known keys into locals, skips unknown ones, and builds the
 * object after the closing brace. first_name, last_name, email and password are required and
 * non-null, while acquisition_source_v2, store and currency may be null or absent. No bit mask is
 * kept, so every property is passed to the constructor directly. toJson writes all seven keys in a
 * fixed order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RegistrationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegistrationRequest>() {
    /**
     * The index selectName returns is the position in this list and matches the when branches in
     * fromJson: 0 is first_name and 6 is currency.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("first_name", "last_name", "email",
            "password", "acquisition_source_v2", "store", "currency")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "firstName")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "acquisitionSource")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("RegistrationRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): RegistrationRequest {
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var password: String? = null
        var acquisitionSource: String? = null
        var store: String? = null
        var currency: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; keys not listed give -1.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for a required key throws at once, naming both the property
                    // and the JSON key; an absent key is only caught after endObject by
                    // missingProperty.
                    firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
                            "first_name", reader)
                }

                1 -> {
                    lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
                            "last_name", reader)
                }

                2 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                            "email", reader)
                }

                3 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                            "password", reader)
                }

                4 -> {
                    // Absent and explicit null end the same way here: the local stays null and the
                    // constructor gets null.
                    acquisitionSource = nullableStringAdapter.fromJson(reader)
                }

                5 -> {
                    store = nullableStringAdapter.fromJson(reader)
                }

                6 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required checks run in argument order, so if first_name and email are both missing,
        // the error names first_name.
        return RegistrationRequest(
                firstName = firstName ?: throw Util.missingProperty("firstName", "first_name",
                        reader),
                lastName = lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
                email = email ?: throw Util.missingProperty("email", "email", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader),
                acquisitionSource = acquisitionSource,
                store = store,
                currency = currency
        )
    }

    override fun toJson(writer: JsonWriter, request: RegistrationRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("first_name")
        stringAdapter.toJson(writer, request.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, request.lastName)
        writer.name("email")
        stringAdapter.toJson(writer, request.email)
        writer.name("password")
        stringAdapter.toJson(writer, request.password)
        // Null optional values reach the writer as JSON nulls; whether the key is kept depends on
        // the writer's serializeNulls setting.
        writer.name("acquisition_source_v2")
        nullableStringAdapter.toJson(writer, request.acquisitionSource)
        writer.name("store")
        nullableStringAdapter.toJson(writer, request.store)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, request.currency)
        writer.endObject()
    }
}
