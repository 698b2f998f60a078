/*
 * Converts NotificationsPermissionActivateResponse to and from a JSON object with the keys success
 * and error. fromJson requires a non-null boolean success, skips unknown keys, and sets error on
 * the built object only when the key was present. toJson always emits both keys.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class NotificationsPermissionActivateResponseJsonAdapter(
	moshi: Moshi
) : JsonAdapter<NotificationsPermissionActivateResponse>() {

	/**
	 * selectName returns 0 for success and 1 for error, which matches the when branches below.
	 */
	private val options = JsonReader.Options.of("success", "error")

	private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "success")

	private val nullableErrorAdapter = moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

	override fun toString(): String {
		val sb = StringBuilder(61)
		sb.append("GeneratedJsonAdapter(").append("NotificationsPermissionActivateResponse").append(')')
		return sb.toString()
	}

	override fun fromJson(reader: JsonReader): NotificationsPermissionActivateResponse {
		var success: Boolean? = null
		var error: BaseResponse.Error? = null
		var error_set = false

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					success = booleanAdapter.fromJson(reader)
					// An explicit null for success fails at this point, while a missing success
					// key fails when the constructor argument is evaluated.
					if (success == null) throw Util.unexpectedNull("success", "success", reader)
				}
				1 -> {
					error = nullableErrorAdapter.fromJson(reader)
					error_set = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		@Suppress("NON_NULL_RETURN_VALUE")
		val result = NotificationsPermissionActivateResponse(
			success = success ?: throw Util.missingProperty("success", "success", reader)
		)
		// error lives on BaseResponse rather than in the constructor, so it is assigned afterwards
		// and only when the key was seen. {"success":true,"error":null} therefore sets it to null.
		if (error_set) result.error = error
		return result
	}

	override fun toJson(writer: JsonWriter, value_: NotificationsPermissionActivateResponse?) {
		if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		// Both keys are written in a fixed order, and a null error is passed on to
		// nullableErrorAdapter.
		writer.name("success")
		booleanAdapter.toJson(writer, value_.success)
		writer.name("error")
		nullableErrorAdapter.toJson(writer, value_.error)
		writer.endObject()
	}
}
