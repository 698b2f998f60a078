/*
 * Converts a SendNotificationRequest to and from a JSON object with the keys "category", "meta"
 * and "token", where the property deviceToken maps to the JSON key token. fromJson reads the keys
 * in any order into local nullable variables and skips unknown keys. It builds the request only
 * after the object closes, throwing if any of the three keys is missing or null. toJson writes the
 * keys in a fixed order and hands the nested meta object to the adapter Moshi supplies for Meta.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendNotificationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SendNotificationRequest>() {
	/**
	 * selectName returns the position in this list, so 0, 1 and 2 in fromJson depend on this
	 * order; reordering the names would route values into the wrong variables.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("category", "meta", "token")

	/**
	 * One String adapter serves both category and token.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
			"category")

	private val metaAdapter: JsonAdapter<SendNotificationRequest.Meta> = moshi.adapter(
			SendNotificationRequest.Meta::class.java, emptySet(), "meta")

	override fun toString(): String = buildString(45) {
		append("GeneratedJsonAdapter(")
		append("SendNotificationRequest")
		append(')')
	}

	override fun fromJson(reader: JsonReader): SendNotificationRequest {
		var category: String? = null
		var meta: SendNotificationRequest.Meta? = null
		var deviceToken: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> category = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("category", "category", reader)
				1 -> meta = metaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta", "meta", reader)
				2 -> deviceToken = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("deviceToken", "token", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Example: {"category":"a","meta":{...}} with no token throws missingProperty for
		// deviceToken, naming the JSON key token.
		return SendNotificationRequest(
				category = category ?: throw Util.missingProperty("category", "category", reader),
				meta = meta ?: throw Util.missingProperty("meta", "meta", reader),
				deviceToken = deviceToken ?: throw Util.missingProperty("deviceToken", "token", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value_: SendNotificationRequest?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("category")
		stringAdapter.toJson(writer, value_.category)
		writer.name("meta")
		metaAdapter.toJson(writer, value_.meta)
		writer.name("token")
		stringAdapter.toJson(writer, value_.deviceToken)
		writer.endObject()
	}
}
