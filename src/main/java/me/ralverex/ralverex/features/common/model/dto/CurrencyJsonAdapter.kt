/*
 * Reads and writes Currency as a JSON object with the keys code, name, symbol, exp and suffix,
 * using Moshi adapters created once in the constructor. Reading collects each known key into a
 * local variable and builds the Currency only at the end, so key order does not matter. Writing
 * emits the five keys in a fixed order.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CurrencyJsonAdapter(moshi: Moshi) : JsonAdapter<Currency>() {
  /**
   * Option indexes 0 to 4 match the branches in fromJson, and selectName returns -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "name", "symbol", "exp", "suffix")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "symbol")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "exp")

  /**
   * The property is isSuffix but the JSON key is suffix; the name given here only labels error
   * messages.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isSuffix")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Currency").append(')')
  }

  /**
   * exp and suffix may be absent: they then keep the class defaults 2 and false.
   */
  override fun fromJson(reader: JsonReader): Currency {
    var code: String? = null
    var name: String? = null
    var symbol: String? = null
    var exp: Int? = null
    var isSuffix: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // code and name must be non-null: an explicit null throws here, and a missing key throws
        // when the Currency is built.
        0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        // symbol may be null or absent, and in either case it stays null.
        2 -> symbol = nullableStringAdapter.fromJson(reader)
        3 -> exp = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exp", "exp", reader)
        4 -> isSuffix = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSuffix", "suffix", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For an object holding only code, name and exp 0, this yields exp 0, isSuffix false and
    // symbol null.
    return Currency(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        symbol = symbol,
        exp = exp ?: 2,
        isSuffix = isSuffix ?: false
    )
  }

  override fun toJson(writer: JsonWriter, value_: Currency?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("symbol")
    nullableStringAdapter.toJson(writer, value_.symbol)
    writer.name("exp")
    intAdapter.toJson(writer, value_.exp)
    writer.name("suffix")
    booleanAdapter.toJson(writer, value_.isSuffix)
    writer.endObject()
  }
}
