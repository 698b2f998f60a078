/*
 * Reads and writes NotificationsPermissionActivateRequest JSON with the keys device_id and reason.
 * Because reason has a Kotlin default value, fromJson uses mask0 to record whether it was read.
 * When it was read, the ordinary two-argument constructor runs. When it was not, fromJson calls,
 * by reflection, Kotlin's default-argument constructor, which fills in the default reason. That
 * constructor is looked up once and cached in constructorRef.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationsPermissionActivateRequestJsonAdapter(
	moshi: Moshi
) : JsonAdapter<NotificationsPermissionActivateRequest>() {

	private val options = JsonReader.Options.of("device_id", "reason")

	private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "deviceId")

	@Volatile private var constructorRef: Constructor<NotificationsPermissionActivateRequest>? = null

	override fun toString(): String {
		val sb = StringBuilder(60)
		sb.append("GeneratedJsonAdapter(").append("NotificationsPermissionActivateRequest").append(')')
		return sb.toString()
	}

	override fun fromJson(reader: JsonReader): NotificationsPermissionActivateRequest {
		var deviceId: String? = null
		var reason: String? = null
		// Each set bit marks a parameter that still needs its default. -1 starts with every bit
		// set.
		var mask0 = -1

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					deviceId = stringAdapter.fromJson(reader)
					if (deviceId == null) throw Util.unexpectedNull("deviceId", "device_id", reader)
				}
				1 -> {
					reason = stringAdapter.fromJson(reader)
					if (reason == null) throw Util.unexpectedNull("reason", "reason", reader)
					// Clears bit 1, which stands for reason as the second parameter, so mask0 goes
					// from -1 to 0xfffffffd.
					mask0 = mask0 and 0x00000002.inv()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// For example, {"device_id":"d","reason":"r"} leaves mask0 at 0xfffffffd, so the plain
		// constructor runs. reason!! cannot fail here, because clearing that bit required a
		// non-null read.
		if (mask0 == 0xfffffffd.toInt()) return NotificationsPermissionActivateRequest(
			deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
			reason!!)
		@Suppress("UNCHECKED_CAST")
		val constructorRef = this.constructorRef ?: NotificationsPermissionActivateRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
		// When reason is absent, mask0 stays -1 with bit 1 set, so the constructor ignores the
		// null passed for reason and uses the default. The final null fills the marker slot.
		@Suppress("NON_NULL_RETURN_VALUE")
		return constructorRef.newInstance(
			deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
			reason,
			mask0,
			null)
	}

	override fun toJson(writer: JsonWriter, value_: NotificationsPermissionActivateRequest?) {
		if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("device_id")
		stringAdapter.toJson(writer, value_.deviceId)
		writer.name("reason")
		// reason is always written, so a default value is sent explicitly.
		stringAdapter.toJson(writer, value_.reason)
		writer.endObject()
	}
}
