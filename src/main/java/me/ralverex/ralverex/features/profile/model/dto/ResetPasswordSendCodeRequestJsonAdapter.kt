/*
 * Reads and writes ResetPasswordSendCodeRequest as a JSON object with a login string and a type
 * list of strings. fromJson requires login, accepts an optional non-null type, and skips unknown
 * keys. When type is read, it calls the constructor directly. Otherwise it uses a defaults
 * constructor found by reflection and cached in constructorRef, so the class's own default list
 * fills type.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ResetPasswordSendCodeRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordSendCodeRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("login", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "login")

    /**
     * Built for the parameterized type List<String>, so the list's elements are read and written
     * as strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<ResetPasswordSendCodeRequest>? = null

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ResetPasswordSendCodeRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ResetPasswordSendCodeRequest {
        var login: String? = null
        var type: List<String>? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    login = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login",
                            "login", reader)
                }

                1 -> {
                    // A null type is rejected: the key may be left out but not set to null. Bit 2
                    // marks parameter position 1.
                    type = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                    mask0 = mask0 and 2.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -3 is -1 with bit 2 cleared, so type was read and assigned a non-null list, which is
        // what type!! relies on.
        return if (mask0 == -3) {
            ResetPasswordSendCodeRequest(
                    login = login ?: throw Util.missingProperty("login", "login", reader),
                    type = type!!
            )
        } else {
            val localConstructor: Constructor<ResetPasswordSendCodeRequest> =
                this.constructorRef ?:
                        ResetPasswordSendCodeRequest::class.java.getDeclaredConstructor(String::class.java,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // Here type is null; the set bit 2 in mask0 makes the defaults constructor ignore it
            // and use the parameter's default, so the object gets that list instead of null.
            localConstructor.newInstance(
                    login ?: throw Util.missingProperty("login", "login", reader),
                    type,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, request: ResetPasswordSendCodeRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("login")
        stringAdapter.toJson(writer, request.login)
        writer.name("type")
        listOfStringAdapter.toJson(writer, request.type)
        writer.endObject()
    }
}
