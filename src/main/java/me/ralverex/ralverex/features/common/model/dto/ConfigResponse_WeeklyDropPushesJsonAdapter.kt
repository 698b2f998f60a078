/*
 * Converts ConfigResponse.WeeklyDropPushes to and from a JSON object whose single key
 * "is_custom_notification_enabled" maps to isWeeklyDropCustomNotificationEnabled. fromJson clears
 * a mask bit when the key is read. When the key is present, it calls the constructor directly;
 * when it is absent, it uses the cached reflective default-argument constructor, so the property's
 * declared default applies. toJson always writes the key.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConfigResponse_WeeklyDropPushesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConfigResponse.WeeklyDropPushes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_custom_notification_enabled")

  /**
   * This adapter for primitive boolean returns null only for a JSON null, and fromJson turns that
   * null into an error instead of a default.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "isWeeklyDropCustomNotificationEnabled")

  @Volatile
  private var constructorRef: Constructor<ConfigResponse.WeeklyDropPushes>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("ConfigResponse.WeeklyDropPushes").append(')')
  }

  override fun fromJson(reader: JsonReader): ConfigResponse.WeeklyDropPushes {
    var isWeeklyDropCustomNotificationEnabled: Boolean
    // This false only fills the parameter slot when the key is absent; the still-set mask bit
    // makes the constructor substitute the declared default.
    isWeeklyDropCustomNotificationEnabled = false
    // Bit 0 tracks the one key, and clearing it takes the mask from -1 to -2, the value checked
    // below.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws through Util.unexpectedNull, which names both the
          // property and the JSON key.
          isWeeklyDropCustomNotificationEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isWeeklyDropCustomNotificationEnabled", "is_custom_notification_enabled", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The property was read, so no default value is needed
    if (mask0 == -2) {
      return ConfigResponse.WeeklyDropPushes(
          isWeeklyDropCustomNotificationEnabled = isWeeklyDropCustomNotificationEnabled
          )
    }
    // A missing property gets its default through the synthetic constructor
    val localConstructor: Constructor<ConfigResponse.WeeklyDropPushes> = this.constructorRef
        ?: ConfigResponse.WeeklyDropPushes::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Here the mask is still -1, so bit 0 stays set and the property's declared default is used;
    // the trailing null fills the marker parameter.
    return localConstructor.newInstance(isWeeklyDropCustomNotificationEnabled, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: ConfigResponse.WeeklyDropPushes?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_custom_notification_enabled")
    booleanAdapter.toJson(writer, value.isWeeklyDropCustomNotificationEnabled)
    writer.endObject()
  }
}
