/*
 * Converts CardAddResponse to and from JSON with Moshi, including the error field inherited from
 * BaseResponse. Every field is nullable, so fromJson never throws for a missing or null value. A
 * nested card object is handed to the Card adapter that Moshi supplies. error is not a constructor
 * parameter, so it is assigned after the object is built.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class CardAddResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CardAddResponse>() {

	/**
	 * Indices 0 to 2 match the when branches in fromJson. "error" comes from BaseResponse, not
	 * from the constructor.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
			"card",
			"client_secret",
			"error")

	private val nullableCardAdapter: JsonAdapter<Card?> = moshi.adapter(Card::class.java,
			emptySet(), "card")

	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
			emptySet(), "clientSecret")

	private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java,
			emptySet(), "error")

	override fun toString(): String {
		return "GeneratedJsonAdapter(CardAddResponse)"
	}

	override fun fromJson(reader: JsonReader): CardAddResponse {
		var card: Card? = null
		var clientSecret: String? = null
		var error: BaseResponse.Error? = null
		// errorSet tells an absent error key apart from an explicit null. An absent key leaves
		// error at whatever value construction gives it, while "error":null overwrites it with
		// null.
		var errorSet = false
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> card = nullableCardAdapter.fromJson(reader)
				1 -> clientSecret = nullableStringAdapter.fromJson(reader)
				2 -> {
					error = nullableErrorAdapter.fromJson(reader)
					errorSet = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Missing card or client_secret simply stay null here, with no missingProperty check.
		val result = CardAddResponse(card, clientSecret)
		if (errorSet) result.error = error
		return result
	}

	override fun toJson(writer: JsonWriter, value: CardAddResponse?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("card")
		nullableCardAdapter.toJson(writer, value.card)
		writer.name("client_secret")
		nullableStringAdapter.toJson(writer, value.clientSecret)
		writer.name("error")
		// error is written even though the constructor does not take it, so toJson followed by
		// fromJson keeps it.
		nullableErrorAdapter.toJson(writer, value.error)
		writer.endObject()
	}
}
