/*
 * Reads and writes Geo. The country and currency lists go through the Country and Currency
 * adapters that Moshi supplies, and the supported country and currency codes go through a
 * string-set adapter. All four keys are required: a null value throws as soon as it is read, and a
 * missing key throws once the object has ended. Writing emits the four keys in a fixed order under
 * the same JSON names.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GeoJsonAdapter(moshi: Moshi) : JsonAdapter<Geo>() {
  /**
   * Indexes 0 to 3 map supported_countries and supported_currencies to the properties
   * supportedCountriesSet and supportedCurrenciesSet.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("countries", "currencies", "supported_countries",
      "supported_currencies")

  private val listOfCountryAdapter: JsonAdapter<List<Country>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Country::class.java), emptySet(), "countries")

  private val listOfCurrencyAdapter: JsonAdapter<List<Currency>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Currency::class.java), emptySet(), "currencies")

  /**
   * One adapter serves both code sets; its field name only labels error messages.
   */
  private val setOfStringAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(), "supportedCountriesSet")

  override fun toString(): String = buildString(25) {
      append("GeneratedJsonAdapter(").append("Geo").append(')')
  }

  override fun fromJson(reader: JsonReader): Geo {
    var countries: List<Country>? = null
    var currencies: List<Currency>? = null
    var supportedCountriesSet: Set<String>? = null
    var supportedCurrenciesSet: Set<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // filterNotNull drops null entries, so a list holding one country and one null becomes a
        // one-element list instead of failing.
        0 -> countries = listOfCountryAdapter.fromJson(reader)?.filterNotNull() ?: throw Util.unexpectedNull("countries", "countries",
            reader)
        1 -> currencies = listOfCurrencyAdapter.fromJson(reader)?.filterNotNull() ?: throw Util.unexpectedNull("currencies",
            "currencies", reader)
        // The result is passed through filterNotNull and then toSet, which drops null codes and
        // keeps the value a Set.
        2 -> supportedCountriesSet = setOfStringAdapter.fromJson(reader)?.filterNotNull()?.toSet() ?: throw Util.unexpectedNull(
            "supportedCountriesSet", "supported_countries", reader)
        3 -> supportedCurrenciesSet = setOfStringAdapter.fromJson(reader)?.filterNotNull()?.toSet() ?: throw Util.unexpectedNull(
            "supportedCurrenciesSet", "supported_currencies", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Geo(
        countries = countries ?: throw Util.missingProperty("countries", "countries", reader),
        currencies = currencies ?: throw Util.missingProperty("currencies", "currencies", reader),
        supportedCountriesSet = supportedCountriesSet ?: throw Util.missingProperty("supportedCountriesSet",
            "supported_countries", reader),
        supportedCurrenciesSet = supportedCurrenciesSet ?: throw Util.missingProperty("supportedCurrenciesSet",
            "supported_currencies", reader)
    )
  }

  /**
   * Each set is written through the same adapter it was read with, under the same supported_ key
   * names, so a written Geo reads back with the same four keys.
   */
  override fun toJson(writer: JsonWriter, value_: Geo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("countries")
    listOfCountryAdapter.toJson(writer, value_.countries)
    writer.name("currencies")
    listOfCurrencyAdapter.toJson(writer, value_.currencies)
    writer.name("supported_countries")
    setOfStringAdapter.toJson(writer, value_.supportedCountriesSet)
    writer.name("supported_currencies")
    setOfStringAdapter.toJson(writer, value_.supportedCurrenciesSet)
    writer.endObject()
  }
}
