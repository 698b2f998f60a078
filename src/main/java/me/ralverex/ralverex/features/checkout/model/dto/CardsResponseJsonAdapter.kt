/*
 * Converts CardsResponse to and from JSON with Moshi. The card list is handled by a List<Card>
 * adapter that delegates each element to the Card adapter. Null elements are filtered out, but a
 * null or missing collection throws. page, per_page and is_last_page are required and non-null,
 * and they follow the same pattern as the other adapters: an explicit null throws while reading,
 * and an absent key throws once the object ends. The optional error key is kept apart and assigned
 * after construction only if it appeared. toJson writes all paging fields and error back under
 * their JSON names.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class CardsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CardsResponse>() {

	/**
	 * Positions 0 to 4 are the numbers matched in fromJson. "error" belongs to BaseResponse and is
	 * not a constructor argument.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
			"collection",
			"page",
			"per_page",
			"is_last_page",
			"error")

	/**
	 * The parameterized List<Card> type makes Moshi build a list adapter that parses each element
	 * with the Card adapter.
	 */
	private val listOfCardAdapter: JsonAdapter<List<Card>> = moshi.adapter(Types.newParameterizedType(List::class.java,
			Card::class.java), emptySet(), "cards")

	/**
	 * This adapter is shared by page and per_page.
	 */
	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
			emptySet(), "page")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
			emptySet(), "isLastPage")

	private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java,
			emptySet(), "error")

	override fun toString(): String {
		return "GeneratedJsonAdapter(CardsResponse)"
	}

	override fun fromJson(reader: JsonReader): CardsResponse {
		var cards: List<Card>? = null
		var page: Int? = null
		var perPage: Int? = null
		var isLastPage: Boolean? = null
		var error: BaseResponse.Error? = null
		var errorSet = false
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// filterNotNull drops null elements, so [{card}, null, {card}] yields two cards.
				// Only a null for the whole collection reaches unexpectedNull.
				0 -> cards = listOfCardAdapter.fromJson(reader)?.filterNotNull() ?: throw Util.unexpectedNull("cards",
						"collection", reader)
				1 -> page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page",
						reader)
				2 -> perPage = intAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("perPage", "per_page", reader)
				3 -> isLastPage = booleanAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("isLastPage", "is_last_page", reader)
				4 -> {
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
		// Presence is checked in argument order, so when both page and per_page are missing, only
		// page is named in the exception.
		val result = CardsResponse(
				cards = cards ?: throw Util.missingProperty("cards", "collection", reader),
				page = page ?: throw Util.missingProperty("page", "page", reader),
				perPage = perPage ?: throw Util.missingProperty("perPage", "per_page", reader),
				isLastPage = isLastPage ?: throw Util.missingProperty("isLastPage", "is_last_page",
						reader)
		)
		// Assigned only when the error key was read. An explicit null is still applied.
		if (errorSet) result.error = error
		return result
	}

	override fun toJson(writer: JsonWriter, value: CardsResponse?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("collection")
		// The cards list is written as read after filtering, so null elements from the input do
		// not reappear in the output.
		listOfCardAdapter.toJson(writer, value.cards)
		writer.name("page")
		intAdapter.toJson(writer, value.page)
		writer.name("per_page")
		intAdapter.toJson(writer, value.perPage)
		writer.name("is_last_page")
		booleanAdapter.toJson(writer, value.isLastPage)
		writer.name("error")
		nullableErrorAdapter.toJson(writer, value.error)
		writer.endObject()
	}
}
