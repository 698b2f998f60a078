/*
 * Converts ConfigResponse.SuggestedStore to and from a JSON object with the keys "store" and
 * "currency". fromJson records in a bit mask which keys appeared. When both did, it builds the
 * object directly. Otherwise it calls Kotlin's default-argument constructor through reflection and
 * caches that constructor in constructorRef. toJson always writes both keys.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConfigResponse_SuggestedStoreJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConfigResponse.SuggestedStore>() {
  /**
   * The index order here is what selectName returns: 0 for "store" and 1 for "currency", matching
   * the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("store", "currency")

  /**
   * One nullable adapter serves both properties, so an explicit JSON null is accepted and kept as
   * null rather than rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "store")

  @Volatile
  private var constructorRef: Constructor<ConfigResponse.SuggestedStore>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("ConfigResponse.SuggestedStore").append(')')
  }

  override fun fromJson(reader: JsonReader): ConfigResponse.SuggestedStore {
    var store: String? = null
    var currencyCode: String? = null
    // Starts with every bit set, and each key found clears its bit (store is bit 0, currency is
    // bit 1). For example, an object with only "store" leaves -2, and one with both leaves -4.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          store = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          currencyCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          // selectName does not consume an unknown name, so the name is skipped before its value;
          // a repeated known key just overwrites the earlier value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both properties were read, so no default values are needed
    if (mask0 == -4) {
      return ConfigResponse.SuggestedStore(
          store = store,
          currencyCode = currencyCode
          )
    }
    // Missing properties get their defaults through the synthetic constructor
    val localConstructor: Constructor<ConfigResponse.SuggestedStore> = this.constructorRef
        ?: ConfigResponse.SuggestedStore::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The constructor uses the declared default for each parameter whose mask bit is still set, so
    // an explicit null and an absent key give different results; the trailing null fills the
    // marker parameter.
    return localConstructor.newInstance(store, currencyCode, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: ConfigResponse.SuggestedStore?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("store")
    nullableStringAdapter.toJson(writer, value.store)
    writer.name("currency")
    nullableStringAdapter.toJson(writer, value.currencyCode)
    writer.endObject()
  }
}
