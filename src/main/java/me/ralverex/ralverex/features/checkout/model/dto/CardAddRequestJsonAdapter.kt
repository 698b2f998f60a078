/*
 * Converts CardAddRequest to and from JSON with Moshi, using a string adapter and a boolean
 * adapter taken once from the Moshi instance passed in. fromJson reads keys in any order into
 * nullable locals and builds the request only after the object ends, so both fields must be
 * present and non-null. toJson writes both fields in a fixed order.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CardAddRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CardAddRequest>() {

	/**
	 * The position of each name here is the number selectName returns: 0 is payment_method_id and
	 * 1 is is_default_card. The when branches in fromJson depend on this order.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
			"payment_method_id",
			"is_default_card")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
			emptySet(), "paymentMethodId")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
			emptySet(), "setDefaultCard")

	override fun toString(): String {
		return "GeneratedJsonAdapter(CardAddRequest)"
	}

	override fun fromJson(reader: JsonReader): CardAddRequest {
		var paymentMethodId: String? = null
		var setDefaultCard: Boolean? = null
		reader.beginObject()
		while (reader.hasNext()) {
			// selectName returns -1 for any key not in options. Such a key and its value are
			// skipped, so extra server fields do not break parsing.
			when (reader.selectName(options)) {
				// An explicit JSON null throws at once with unexpectedNull. An absent key is only
				// reported after the loop.
				0 -> paymentMethodId = stringAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("paymentMethodId", "payment_method_id",
								reader)
				1 -> setDefaultCard = booleanAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("setDefaultCard", "is_default_card", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// A key that never appeared throws missingProperty. For example, {"payment_method_id":"x"}
		// fails on is_default_card.
		return CardAddRequest(
				paymentMethodId = paymentMethodId ?: throw Util.missingProperty("paymentMethodId",
						"payment_method_id", reader),
				setDefaultCard = setDefaultCard ?: throw Util.missingProperty("setDefaultCard",
						"is_default_card", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value: CardAddRequest?) {
		if (value == null) {
			// A null value is rejected here, so callers must use nullSafe() to serialize nullable
			// requests.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("payment_method_id")
		stringAdapter.toJson(writer, value.paymentMethodId)
		writer.name("is_default_card")
		booleanAdapter.toJson(writer, value.setDefaultCard)
		writer.endObject()
	}
}
