/*
 * Maps InviteFriendLinkCreateRequest to and from an object with a single required string key,
 * device_id. fromJson skips every other key. It rejects a null device_id as soon as it is read,
 * and a missing one after the object closes. toJson emits only that key.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InviteFriendLinkCreateRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InviteFriendLinkCreateRequest>() {
    /**
     * Index 0, the only case handled in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "deviceId")

    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(").append("InviteFriendLinkCreateRequest").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): InviteFriendLinkCreateRequest {
        var deviceId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Consumes unrecognised keys and their values so they do not stop the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    // Fails on an explicit JSON null, with an error naming both deviceId and
                    // device_id.
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "device_id", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Reached when device_id never appeared in the object.
        if (deviceId == null) {
            throw Util.missingProperty("deviceId", "device_id", reader)
        }
        // After both checks deviceId is smart-cast to non-null.
        return InviteFriendLinkCreateRequest(deviceId)
    }

    override fun toJson(writer: JsonWriter, request: InviteFriendLinkCreateRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The only key written; any other properties of the request are not serialized.
        writer.name("device_id")
        stringAdapter.toJson(writer, request.deviceId)
        writer.endObject()
    }
}
