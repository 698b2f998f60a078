/*
 * Converts StoreAndCurrencyChangeRequest to and from a JSON object with "store" and "currency",
 * using one nullable string adapter for both. A missing field and an explicit null both give null,
 * and unknown names are skipped. Nothing is required, so an empty object yields a request with two
 * nulls.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StoreAndCurrencyChangeRequestJsonAdapter(
	moshi: Moshi
) : JsonAdapter<StoreAndCurrencyChangeRequest>() {

	private val options: JsonReader.Options =
			JsonReader.Options.of("store", "currency")

	private val nullableStringAdapter: JsonAdapter<String?> =
			moshi.adapter(String::class.java, emptySet(), "store")

	override fun toString(): String =
			"GeneratedJsonAdapter(StoreAndCurrencyChangeRequest)"

	override fun fromJson(reader: JsonReader): StoreAndCurrencyChangeRequest {
		reader.beginObject()
		var store: String? = null
		var currency: String? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// A repeated name overwrites the earlier value, so the last one wins.
				0 -> store = nullableStringAdapter.fromJson(reader)
				1 -> currency = nullableStringAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return StoreAndCurrencyChangeRequest(
				store = store,
				currency = currency
		)
	}

	override fun toJson(
		writer: JsonWriter,
		value: StoreAndCurrencyChangeRequest?
	) {
		if (value == null) {
			// Null is refused here; callers with nullable values must wrap the adapter with
			// nullSafe().
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("store")
		nullableStringAdapter.toJson(writer, value.store)
		writer.name("currency")
		nullableStringAdapter.toJson(writer, value.currency)
		writer.endObject()
	}
}
