/*
 * Reads and writes SendNotificationRequest.Meta as a JSON object whose only key, "product_id",
 * maps to the Long property productId. fromJson ignores other keys and throws if product_id is
 * missing or null. toJson throws on a null Meta rather than writing JSON null.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendNotificationRequest_MetaJsonAdapter(moshi: Moshi) :
		JsonAdapter<SendNotificationRequest.Meta>() {
	private val options: JsonReader.Options = JsonReader.Options.of("product_id")

	/**
	 * Long::class.java is the primitive long class, so Moshi supplies its built-in number adapter.
	 */
	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
			emptySet(), "productId")

	override fun toString(): String = buildString(50) {
		append("GeneratedJsonAdapter(")
		append("SendNotificationRequest.Meta")
		append(')')
	}

	override fun fromJson(reader: JsonReader): SendNotificationRequest.Meta {
		var productId: Long? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> productId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId", "product_id",
						reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Example: {"product_id": 7, "x": 1} gives Meta(productId = 7) with x skipped, while {}
		// throws missingProperty.
		return SendNotificationRequest.Meta(
				productId = productId ?: throw Util.missingProperty("productId", "product_id", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value_: SendNotificationRequest.Meta?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("product_id")
		longAdapter.toJson(writer, value_.productId)
		writer.endObject()
	}
}
