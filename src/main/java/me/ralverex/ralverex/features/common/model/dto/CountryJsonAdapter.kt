/*
 * Converts Country to and from a JSON object with five required string keys. fromJson reads the
 * keys in any order and skips unknown ones. It rejects an explicit null as soon as it reads one,
 * and it rejects an absent key only after the object ends. Because no property has a default, the
 * constructor is called directly. toJson writes all five keys back under the same names.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CountryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Country>() {
  private val options: JsonReader.Options = JsonReader.Options
      .of("name", "code", "flag", "calling_code", "currency")

  /**
   * One non-null String adapter is shared by all five properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Country").append(')')
  }

  override fun fromJson(reader: JsonReader): Country {
    // All five locals start as null, and a local that is still null after the loop means its key
    // never appeared.
    var name: String?
    name = null
    var code: String?
    code = null
    var flag: String?
    flag = null
    var countryPhoneCode: String?
    countryPhoneCode = null
    var currencyCode: String?
    currencyCode = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Each branch throws at once on an explicit JSON null; a repeated key overwrites the earlier
      // value.
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        2 -> flag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("flag", "flag",
            reader)
        3 -> countryPhoneCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countryPhoneCode", "calling_code", reader)
        4 -> currencyCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currencyCode", "currency", reader)
        -1 -> {
          // An unknown name is not consumed by selectName, so it is skipped before its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The first absent key in declaration order raises missingProperty. For example, an object
    // lacking only "flag" fails, naming flag and its key.
    return Country(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        code = code ?: throw Util.missingProperty("code", "code", reader),
        flag = flag ?: throw Util.missingProperty("flag", "flag", reader),
        countryPhoneCode = countryPhoneCode ?: throw Util.missingProperty("countryPhoneCode",
            "calling_code", reader),
        currencyCode = currencyCode ?: throw Util.missingProperty("currencyCode", "currency", reader)
        )
  }

  /**
   * Keys are written with the same names fromJson accepts, so the output reads back into an equal
   * set of values.
   */
  override fun toJson(writer: JsonWriter, value: Country?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("code")
    stringAdapter.toJson(writer, value.code)
    writer.name("flag")
    stringAdapter.toJson(writer, value.flag)
    writer.name("calling_code")
    stringAdapter.toJson(writer, value.countryPhoneCode)
    writer.name("currency")
    stringAdapter.toJson(writer, value.currencyCode)
    writer.endObject()
  }
}
