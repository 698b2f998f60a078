/*
 * Converts Subscription to and from a JSON object using the names set by its @Json annotations.
 * fromJson walks the object once and skips unknown names. It stores each known field in a nullable
 * local chosen by its index in options. After the loop it builds the Subscription and throws for
 * any required field that never appeared. Each field type gets its own adapter from the shared
 * Moshi instance, and toJson writes all seven names in a fixed order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import java.math.BigDecimal

class SubscriptionJsonAdapter(
	moshi: Moshi
) : JsonAdapter<Subscription>() {

	/**
	 * The order of these names fixes the indices 0 to 6 matched in fromJson.
	 */
	private val options: JsonReader.Options =
			JsonReader.Options.of("id", "name", "amount", "amount_per_month", "end_date", "currency",
					"unsubscription_trial")

	private val longAdapter: JsonAdapter<Long> =
			moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

	/**
	 * name and currencyCode are both String but get separate adapters, since name allows null and
	 * currencyCode does not.
	 */
	private val nullableStringAdapter: JsonAdapter<String?> =
			moshi.adapter(String::class.java, emptySet(), "name")

	private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
			moshi.adapter(BigDecimal::class.java, emptySet(), "price")

	private val nullableDateYYYYMMDDTHHMMSS_SSSZAdapter:
			JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ?> = moshi.adapter(
					DateYYYYMMDDTHHMMSS_SSSZ::class.java, emptySet(), "endTime")

	private val stringAdapter: JsonAdapter<String> =
			moshi.adapter(String::class.java, emptySet(), "currencyCode")

	private val nullableUnsubscriptionTrialAdapter: JsonAdapter<Subscription.UnsubscriptionTrial?> =
			moshi.adapter(Subscription.UnsubscriptionTrial::class.java, emptySet(),
					"unsubscriptionTrial")

	override fun toString(): String =
			"GeneratedJsonAdapter(Subscription)"

	override fun fromJson(reader: JsonReader): Subscription {
		reader.beginObject()
		// Every local starts null so "never seen" can be detected; for a required field, null
		// after the loop means it was missing.
		var id: Long? = null
		var name: String? = null
		var price: BigDecimal? = null
		var pricePerMonth: BigDecimal? = null
		var endTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
		var currencyCode: String? = null
		var unsubscriptionTrial: Subscription.UnsubscriptionTrial? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> id = longAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("id", "id", reader)
				1 -> name = nullableStringAdapter.fromJson(reader)
				// A present null and an absent field fail differently. {"amount": null} throws
				// unexpectedNull here, naming price and amount, while leaving amount out throws
				// missingProperty when the object is built.
				2 -> price = bigDecimalAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("price", "amount", reader)
				3 -> pricePerMonth = bigDecimalAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("pricePerMonth", "amount_per_month",
								reader)
				// For nullable fields, a missing value and an explicit null both leave null.
				4 -> endTime = nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
				5 -> currencyCode = stringAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("currencyCode", "currency", reader)
				6 -> unsubscriptionTrial = nullableUnsubscriptionTrialAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// id, price, pricePerMonth and currencyCode are required; name, endTime and
		// unsubscriptionTrial may be null.
		return Subscription(
				id = id ?: throw Util.missingProperty("id", "id", reader),
				name = name,
				price = price ?: throw Util.missingProperty("price", "amount", reader),
				pricePerMonth = pricePerMonth ?: throw Util.missingProperty("pricePerMonth",
						"amount_per_month", reader),
				endTime = endTime,
				currencyCode = currencyCode ?: throw Util.missingProperty("currencyCode",
						"currency", reader),
				unsubscriptionTrial = unsubscriptionTrial
		)
	}

	override fun toJson(writer: JsonWriter, value: Subscription?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("id")
		longAdapter.toJson(writer, value.id)
		writer.name("name")
		nullableStringAdapter.toJson(writer, value.name)
		writer.name("amount")
		bigDecimalAdapter.toJson(writer, value.price)
		writer.name("amount_per_month")
		bigDecimalAdapter.toJson(writer, value.pricePerMonth)
		writer.name("end_date")
		nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value.endTime)
		writer.name("currency")
		stringAdapter.toJson(writer, value.currencyCode)
		writer.name("unsubscription_trial")
		nullableUnsubscriptionTrialAdapter.toJson(writer, value.unsubscriptionTrial)
		writer.endObject()
	}
}
