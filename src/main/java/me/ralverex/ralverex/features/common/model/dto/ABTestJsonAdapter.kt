/*
 * Converts ABTest to and from a JSON object with the keys segment, features, ab_id, ab_name and
 * ab_var, passing each value to a typed adapter taken from the Moshi instance. Reading records in
 * a bit mask which keys appeared; when all five did, it calls the constructor directly, otherwise
 * it calls ABTest's default-arguments constructor through reflection so Kotlin defaults fill the
 * gaps. That reflected constructor is cached in a volatile field shared by all later reads.
 * Writing always emits all five keys, taking ab_id from the derived abTestId.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ABTestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ABTest>() {
  /**
   * Key order sets the indexes 0 to 4 that selectName returns in fromJson, so reordering here
   * changes which branch handles which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("segment",
      "features",
      "ab_id",
      "ab_name",
      "ab_var")

  /**
   * A primitive int adapter, so a JSON null for segment is not accepted and is rejected in
   * fromJson.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "segment")

  private val nullableMapOfStringBooleanAdapter: JsonAdapter<Map<String, Boolean>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType),
      emptySet(), "features")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "abTestId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "abTestName")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "abTestVariation")

  /**
   * Filled on the first read that lacks a key; volatile so other threads see the stored
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ABTest>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("ABTest").append(')') }

  override fun fromJson(reader: JsonReader): ABTest {
    // This 0 is only a placeholder: if segment is absent, bit 0 stays set and the defaults
    // constructor uses -1 instead.
    var segment: Int? = 0
    var features: Map<String, Boolean>? = null
    var abTestId: Long? = null
    var abTestName: String? = null
    var abTestVariation: Int? = null
    // Starts with every bit set; each known key clears its own bit, and a repeated key clears the
    // same bit again with the last value kept.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null for segment throws, while null for the other four keys is accepted.
          segment = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("segment", "segment",
              reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          features = nullableMapOfStringBooleanAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          abTestId = nullableLongAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          abTestName = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          abTestVariation = nullableIntAdapter.fromJson(reader)
          mask = mask and 0x10.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has only the low five bits cleared, so it matches when all five keys were read.
    if (mask == 0xffffffe0.toInt()) {
      return ABTest(
          segment = segment!!,
          features = features,
          abId = abTestId,
          abTestName = abTestName,
          abTestVariation = abTestVariation
      )
    } else {
      // The defaults constructor takes the five values, then an int mask and a marker; set mask
      // bits tell it which parameters fall back to defaults.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: ABTest::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          Map::class.java,
          Long::class.javaObjectType,
          String::class.java,
          Int::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // Example: JSON with only ab_id and ab_name clears bits 0x4 and 0x8, leaving 0xfffffff3, so
      // segment, features and ab_var take their defaults.
      return localConstructor.newInstance(segment, features, abTestId, abTestName, abTestVariation,
          mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ABTest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("segment")
    intAdapter.toJson(writer, value.segment)
    writer.name("features")
    nullableMapOfStringBooleanAdapter.toJson(writer, value.features)
    writer.name("ab_id")
    // Writes the derived id, so an unsupported client test is written with a null ab_id.
    nullableLongAdapter.toJson(writer, value.abTestId)
    writer.name("ab_name")
    nullableStringAdapter.toJson(writer, value.abTestName)
    writer.name("ab_var")
    nullableIntAdapter.toJson(writer, value.abTestVariation)
    writer.endObject()
  }
}
