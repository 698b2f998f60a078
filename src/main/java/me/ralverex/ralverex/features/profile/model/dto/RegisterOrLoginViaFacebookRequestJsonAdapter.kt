/*
 * Reads and writes RegisterOrLoginViaFacebookRequest as a JSON object with the keys id, id0,
 * token, acquisition_source_v2, store and currency. fromJson gathers the known keys into locals,
 * skips the rest, and after the closing brace checks that userId and token were set. A bit mask
 * records which of the last three keys were read. It then picks either the direct constructor or a
 * defaults constructor found by reflection, which is cached in constructorRef. toJson writes all
 * six keys in the same order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RegisterOrLoginViaFacebookRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterOrLoginViaFacebookRequest>() {
    /**
     * selectName returns a position in this list, and the when branches in fromJson rely on that
     * order: 0 is id, 1 is id0 and 5 is currency.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "id0", "token",
            "acquisition_source_v2", "store", "currency")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "realUserId")

    /**
     * Filled on the first fromJson call that needs defaults, so later calls skip the reflective
     * lookup; two threads that both see null each look it up and store an equal constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterOrLoginViaFacebookRequest>? = null

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("RegisterOrLoginViaFacebookRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): RegisterOrLoginViaFacebookRequest {
        var userId: String? = null
        var realUserId: String? = null
        var token: String? = null
        var acquisitionSource: String? = null
        var store: String? = null
        var currency: String? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; a key not in options gives -1.
            when (reader.selectName(options)) {
                0 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "id", reader)
                }

                1 -> {
                    realUserId = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                            "token", reader)
                }

                3 -> {
                    acquisitionSource = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // instead of its default.
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    store = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -57 is -1 with bits 8, 16 and 32 cleared (-1 - 56), so all three keys were read and no
        // default is needed. If only store appeared, mask0 is -17 and the else branch runs.
        if (mask0 == -57) {
            return RegisterOrLoginViaFacebookRequest(
                    userId = userId ?: throw Util.missingProperty("userId", "id", reader),
                    realUserId = realUserId,
                    token = token ?: throw Util.missingProperty("token", "token", reader),
                    acquisitionSource = acquisitionSource,
                    store = store,
                    currency = currency
            )
        } else {
            // The defaults constructor takes the six values, the mask and a marker; each set bit
            // makes it ignore the value passed for that position and use the parameter's default
            // instead.
            val localConstructor: Constructor<RegisterOrLoginViaFacebookRequest> =
                this.constructorRef ?:
                        RegisterOrLoginViaFacebookRequest::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                    userId ?: throw Util.missingProperty("userId", "id", reader),
                    realUserId,
                    token ?: throw Util.missingProperty("token", "token", reader),
                    acquisitionSource,
                    store,
                    currency,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, request: RegisterOrLoginViaFacebookRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, request.userId)
        writer.name("id0")
        // A null here is handed to the writer as a JSON null; whether the name is kept depends on
        // the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, request.realUserId)
        writer.name("token")
        stringAdapter.toJson(writer, request.token)
        writer.name("acquisition_source_v2")
        nullableStringAdapter.toJson(writer, request.acquisitionSource)
        writer.name("store")
        nullableStringAdapter.toJson(writer, request.store)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, request.currency)
        writer.endObject()
    }
}
