/*
 * Converts SendVerificationRequest to and from a JSON object with the string fields "task" and
 * "type". fromJson reads fields in any order, skips unknown names, and clears bit 0 of a mask when
 * task is read. If task was read, it calls the plain constructor. Otherwise it calls Kotlin's
 * default-argument constructor, looked up by reflection once and cached, so the class's own task
 * default applies.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SendVerificationRequestJsonAdapter(
	moshi: Moshi
) : JsonAdapter<SendVerificationRequest>() {

	private val options: JsonReader.Options =
			JsonReader.Options.of("task", "type")

	private val stringAdapter: JsonAdapter<String> =
			moshi.adapter(String::class.java, emptySet(), "task")

	@Volatile
	private var constructorRef: Constructor<SendVerificationRequest>? = null

	override fun toString(): String =
			"GeneratedJsonAdapter(SendVerificationRequest)"

	override fun fromJson(reader: JsonReader): SendVerificationRequest {
		reader.beginObject()
		var task: String? = null
		var type: String? = null
		var mask0 = -1
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					task = stringAdapter.fromJson(reader) ?:
							throw Util.unexpectedNull("task", "task", reader)
					// task has a default value; a cleared bit means it was read from JSON
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> type = stringAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("type", "type", reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Example: reading task gives -1 and 0xfffffffe = 0xfffffffe, which takes the direct path.
		// If task is absent the mask stays -1, which takes the reflective path, where the
		// still-set bit tells the constructor to use task's default.
		if (mask0 == 0xfffffffe.toInt()) {
			return SendVerificationRequest(
					task = task as String,
					type = type ?: throw Util.missingProperty("type", "type", reader)
			)
		} else {
			val localConstructor: Constructor<SendVerificationRequest> = this.constructorRef ?:
					SendVerificationRequest::class.java.getDeclaredConstructor(String::class.java,
							String::class.java, Int::class.javaPrimitiveType,
							Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			// type is required on both paths; the final null fills the constructor's marker slot.
			return localConstructor.newInstance(
					task,
					type ?: throw Util.missingProperty("type", "type", reader),
					mask0,
					null
			)
		}
	}

	override fun toJson(writer: JsonWriter, value: SendVerificationRequest?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("task")
		stringAdapter.toJson(writer, value.task)
		writer.name("type")
		stringAdapter.toJson(writer, value.type)
		writer.endObject()
	}
}
