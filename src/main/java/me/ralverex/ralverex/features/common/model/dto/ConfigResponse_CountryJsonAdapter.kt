/*
 * Maps a Country to and from a JSON object whose prefix key holds countryPhoneCode and whose code
 * key holds code. Both fields are nullable, so an explicit JSON null is accepted as is. Only an
 * absent key routes construction through the defaults constructor, chosen by the bit mask that
 * fromJson builds.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse.Country

class ConfigResponse_CountryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Country>() {

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ConfigResponse.Country").append(')') }

  public override fun fromJson(reader: JsonReader): Country {
    var countryPhoneCode: Int? = null
    var code: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          countryPhoneCode = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 has bits 0 and 1 cleared, meaning both keys appeared. Example: with only code present,
    // mask0 is -1 with bit 1 cleared, which is -3. Bit 0 stays set, so countryPhoneCode takes its
    // declared default rather than the null read here.
    if (mask0 == -4) {
      @Suppress("UNCHECKED_CAST")
      return Country(
          countryPhoneCode = countryPhoneCode,
          code = code
      )
    } else {
      // Some properties were absent: use the synthetic constructor that applies defaults
      val localConstructor: Constructor<Country> = this.constructorRef ?: Country::class.java.getDeclaredConstructor(
          Int::class.javaObjectType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          countryPhoneCode,
          code,
          mask0,
          null
      )
    }
  }

  @Volatile
  private var constructorRef: Constructor<Country>? = null

  public override fun toJson(writer: JsonWriter, value_: Country?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The JSON key is prefix rather than the property name. It must equal the first entry of
    // options, or a written object would not read back into countryPhoneCode.
    writer.name("prefix")
    nullableIntAdapter.toJson(writer, value_.countryPhoneCode)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  /**
   * selectName returns the index into this list (0 for prefix, 1 for code) or -1 for any other
   * name, which fromJson skips along with its value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("prefix", "code")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "countryPhoneCode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "code")
}
