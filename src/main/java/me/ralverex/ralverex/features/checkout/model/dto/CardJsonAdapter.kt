/*
 * Converts Card to and from JSON with Moshi. fromJson reads keys in any order into nullable
 * locals. A JSON null on any of the five card fields throws at once, and a key that never appears
 * throws after the object closes. The optional error key is stored separately and assigned to the
 * built card only if it was present. One string adapter serves both type and last4, and one int
 * adapter serves both expiration fields. toJson writes the raw typeStr rather than the derived
 * CardType, so an unrecognised type string survives a round trip unchanged.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class CardJsonAdapter(moshi: Moshi) : JsonAdapter<Card>() {

	/**
	 * Each name's position is the number the when in fromJson matches on, from 0 for id to 5 for
	 * error. Inserting a name here shifts every later branch.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
			"id",
			"type",
			"last4",
			"expiration_year",
			"expiration_month",
			"error")

	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
			emptySet(), "id")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
			emptySet(), "typeStr")

	/**
	 * This adapter is also used for expiration_month. The name passed only labels this request to
	 * Moshi.
	 */
	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
			emptySet(), "expirationYear")

	private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java,
			emptySet(), "error")

	override fun toString(): String {
		return "GeneratedJsonAdapter(Card)"
	}

	override fun fromJson(reader: JsonReader): Card {
		// Nullable locals let the code tell "never seen" (null) apart from a parsed value, because
		// the Kotlin types themselves are non-null.
		var id: Long? = null
		var typeStr: String? = null
		var last4Digits: String? = null
		var expirationYear: Int? = null
		var expirationMonth: Int? = null
		var error: BaseResponse.Error? = null
		var errorSet = false
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// For example, {"id":null} throws here with unexpectedNull rather than waiting for
				// the missingProperty check.
				0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
						reader)
				1 -> typeStr = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeStr",
						"type", reader)
				2 -> last4Digits = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("last4Digits",
						"last4", reader)
				3 -> expirationYear = intAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("expirationYear", "expiration_year", reader)
				4 -> expirationMonth = intAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("expirationMonth", "expiration_month", reader)
				// An explicit "error":null still counts as set and will overwrite the base value
				// with null.
				5 -> {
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
		// Arguments are checked in parameter order, so when both type and last4 are absent, only
		// type is reported.
		val result = Card(
				id = id ?: throw Util.missingProperty("id", "id", reader),
				typeStr = typeStr ?: throw Util.missingProperty("typeStr", "type", reader),
				last4Digits = last4Digits ?: throw Util.missingProperty("last4Digits", "last4", reader),
				expirationYear = expirationYear ?: throw Util.missingProperty("expirationYear", "expiration_year",
						reader),
				expirationMonth = expirationMonth ?: throw Util.missingProperty("expirationMonth",
						"expiration_month", reader)
		)
		// error is not a Card constructor parameter, so it is assigned after construction, and
		// only when the key was read.
		if (errorSet) result.error = error
		return result
	}

	override fun toJson(writer: JsonWriter, value: Card?) {
		// A null Card is rejected. Nullable card fields, as in CardAddResponse, rely on Moshi's
		// nullable adapter instead.
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("id")
		longAdapter.toJson(writer, value.id)
		writer.name("type")
		stringAdapter.toJson(writer, value.typeStr)
		writer.name("last4")
		stringAdapter.toJson(writer, value.last4Digits)
		writer.name("expiration_year")
		intAdapter.toJson(writer, value.expirationYear)
		writer.name("expiration_month")
		intAdapter.toJson(writer, value.expirationMonth)
		writer.name("error")
		nullableErrorAdapter.toJson(writer, value.error)
		writer.endObject()
	}
}
