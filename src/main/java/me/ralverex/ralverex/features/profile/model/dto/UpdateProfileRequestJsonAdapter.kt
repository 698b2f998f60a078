/*
 * Converts UpdateProfileRequest to and from a JSON object with six optional string fields, matched
 * by the snake_case names in options. While reading, a bit mask records which keys appeared. When
 * all six are present the normal constructor is called. Otherwise the Kotlin defaults constructor
 * is looked up once, cached, and called, so absent fields keep their declared defaults. Writing
 * always emits all six names in a fixed order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class UpdateProfileRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateProfileRequest>() {
    /**
     * Order here fixes the index selectName returns: 0 is username through 5 is email, matching
     * the when branches and the mask bits 0x01 to 0x20.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "username", "first_name", "last_name", "gender", "birthday", "email")
    /**
     * One shared adapter serves all six fields, since each is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet<Annotation>(), "username")
    /**
     * Caches the reflective constructor lookup so it happens once; volatile so a value set on one
     * thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<UpdateProfileRequest>? = null

    override fun toString(): String {
        return StringBuilder(42).append("GeneratedJsonAdapter(").append("UpdateProfileRequest")
                .append(')').toString()
    }

    override fun fromJson(reader: JsonReader): UpdateProfileRequest {
        // Starts with every bit set; each key read clears its own bit, so low bits still set at
        // the end mark fields absent from the JSON.
        var result = -1

        reader.beginObject()
        var username: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var gender: String? = null
        var birthday: String? = null
        var email: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    username = nullableStringAdapter.fromJson(reader)
                    // A key with an explicit JSON null still clears its bit, so null replaces the
                    // field's default rather than keeping it.
                    result = result and 0x01.toInt().inv()
                }
                1 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    result = result and 0x02.toInt().inv()
                }
                2 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                    result = result and 0x04.toInt().inv()
                }
                3 -> {
                    gender = nullableStringAdapter.fromJson(reader)
                    result = result and 0x08.toInt().inv()
                }
                4 -> {
                    birthday = nullableStringAdapter.fromJson(reader)
                    result = result and 0x10.toInt().inv()
                }
                5 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    result = result and 0x20.toInt().inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC0 is -1 with the low six bits cleared, meaning all six keys were seen. Example:
        // a body with only username and email leaves result at 0xFFFFFFDE, with bits 0x02 to 0x10
        // still set, so the else branch runs.
        return if (result == 0xFFFFFFC0.toInt()) {
            UpdateProfileRequest(
                    username = username,
                    firstName = firstName,
                    lastName = lastName,
                    gender = gender,
                    birthday = birthday,
                    email = email)
        } else {
            // The defaults constructor takes the six values, then the mask, then a marker; each
            // bit still set in the mask makes it use that parameter's default instead of the value
            // passed.
            val localConstructor = this.constructorRef
                    ?: UpdateProfileRequest::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Absent fields are passed as null here, but their set mask bits tell the constructor
            // to ignore them; the trailing null fills the marker slot.
            localConstructor.newInstance(
                    username,
                    firstName,
                    lastName,
                    gender,
                    birthday,
                    email,
                    result,
                    null
            )
        }
    }

    /**
     * Every key is written, including those whose value is null; whether nulls appear in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: UpdateProfileRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("username")
        nullableStringAdapter.toJson(writer, value.username)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, value.firstName)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, value.lastName)
        writer.name("gender")
        nullableStringAdapter.toJson(writer, value.gender)
        writer.name("birthday")
        nullableStringAdapter.toJson(writer, value.birthday)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.endObject()
    }
}
