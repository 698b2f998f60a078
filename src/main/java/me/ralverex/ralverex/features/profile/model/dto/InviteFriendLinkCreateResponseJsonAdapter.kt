/*
 * Converts InviteFriendLinkCreateResponse to and from a JSON object with the keys "id" and "error"
 * through Moshi. fromJson reads the keys in any order, skips unknown ones, and requires a non-null
 * id before it builds the object. error is not a constructor parameter, so it is assigned after
 * construction. toJson always writes both keys.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class InviteFriendLinkCreateResponseJsonAdapter(
		moshi: Moshi
) : JsonAdapter<InviteFriendLinkCreateResponse>() {

	/**
	 * selectName returns the position of the matched key in this list, so the when branches 0 and
	 * 1 in fromJson depend on this order.
	 */
	private val options = JsonReader.Options.of("id", "error")

	private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "id")

	private val nullableErrorAdapter = moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

	override fun toString(): String {
		val sb = StringBuilder(52)
		sb.append("GeneratedJsonAdapter(").append("InviteFriendLinkCreateResponse").append(')')
		return sb.toString()
	}

	override fun fromJson(reader: JsonReader): InviteFriendLinkCreateResponse {
		var id: Long? = null
		var error: BaseResponse.Error? = null
		var error_set = false

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					id = longAdapter.fromJson(reader)
					// A JSON null for id fails here, while a missing id key fails only after the
					// loop, when the constructor argument is built.
					if (id == null) throw Util.unexpectedNull("id", "id", reader)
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
		val result = InviteFriendLinkCreateResponse(
				id = id ?: throw Util.missingProperty("id", "id", reader)
		)
		// error is assigned only when the key appeared, so a response without it keeps whatever
		// value BaseResponse gives the field.
		if (error_set) result.error = error
		return result
	}

	override fun toJson(writer: JsonWriter, value_: InviteFriendLinkCreateResponse?) {
		if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("id")
		longAdapter.toJson(writer, value_.id)
		writer.name("error")
		nullableErrorAdapter.toJson(writer, value_.error)
		writer.endObject()
	}
}
