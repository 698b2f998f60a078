/*
 * Serialises LoginRequest to JSON and reads it back, using the keys login, password, store and
 * currency. The required strings use stringAdapter and are null-checked, while store and currency
 * go through nullableStringAdapter and may be absent or null. fromJson builds the object directly
 * after the loop, because the class has no defaults and no fields set after construction.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(
		moshi: Moshi
) : JsonAdapter<LoginRequest>() {

	/**
	 * Branch numbers 0 to 3 in fromJson follow this key order.
	 */
	private val options = JsonReader.Options.of("login", "password", "store", "currency")

	private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "login")

	/**
	 * This adapter is shared by store and currency, and neither is checked for null.
	 */
	private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "store")

	override fun toString(): String {
		val sb = StringBuilder(34)
		sb.append("GeneratedJsonAdapter(").append("LoginRequest").append(')')
		return sb.toString()
	}

	override fun fromJson(reader: JsonReader): LoginRequest {
		var login: String? = null
		var password: String? = null
		var store: String? = null
		var currency: String? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					login = stringAdapter.fromJson(reader)
					// A literal null for login or password fails right away, while an absent key
					// fails at the missingProperty calls below.
					if (login == null) throw Util.unexpectedNull("login", "login", reader)
				}
				1 -> {
					password = stringAdapter.fromJson(reader)
					if (password == null) throw Util.unexpectedNull("password", "password", reader)
				}
				// If the store or currency key never appears, the local stays null and the
				// constructor receives null.
				2 -> store = nullableStringAdapter.fromJson(reader)
				3 -> currency = nullableStringAdapter.fromJson(reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					// Unknown keys such as extra server fields are consumed in name-value pairs so
					// that the reader stays aligned.
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		@Suppress("NON_NULL_RETURN_VALUE")
		return LoginRequest(
				login = login ?: throw Util.missingProperty("login", "login", reader),
				password = password ?: throw Util.missingProperty("password", "password", reader),
				store = store,
				currency = currency
		)
	}

	/**
	 * Writes all four keys in the same fixed order every time, and passes null store or currency
	 * values to nullableStringAdapter.
	 */
	override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
		if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("login")
		stringAdapter.toJson(writer, value_.login)
		writer.name("password")
		stringAdapter.toJson(writer, value_.password)
		writer.name("store")
		nullableStringAdapter.toJson(writer, value_.store)
		writer.name("currency")
		nullableStringAdapter.toJson(writer, value_.currency)
		writer.endObject()
	}
}
