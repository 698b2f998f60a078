/*
 * Converts SmsInvite to and from a JSON object with the keys is_android_enabled_v2,
 * preselected_size and invite_message. Only isEnabled has a mask bit, so it alone can fall back to
 * a declared default. preselected_size is required. invite_message is passed through as read, and
 * is null when absent. After the object ends, fromJson chooses the primary or the defaults
 * constructor from the single mask bit.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse.SmsInvite

class ConfigResponse_SmsInviteJsonAdapter(moshi: Moshi) : JsonAdapter<SmsInvite>() {

  public override fun toString(): String =
      buildString(46) { append("GeneratedJsonAdapter(").append("ConfigResponse.SmsInvite").append(')') }

  public override fun fromJson(reader: JsonReader): SmsInvite {
    var isEnabled: Boolean? = false
    var preselectedSize: Int? = null
    var inviteMessage: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
              "is_android_enabled_v2", reader)
          mask0 = mask0 and (1).inv()
        }
        // This key has no mask bit because it has no default. If it is absent,
        // Util.missingProperty reports it in both branches, after the whole object has been
        // consumed.
        1 -> preselectedSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preselectedSize",
            "preselected_size", reader)
        // An explicit null and an absent key both leave inviteMessage null, and it is handed to
        // _inviteMessage unchanged.
        2 -> inviteMessage = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 means only bit 0 was cleared, so is_android_enabled_v2 was present. Example:
    // {"preselected_size": 3} keeps mask0 at -1, so the else branch runs and isEnabled takes its
    // default.
    if (mask0 == -2) {
      @Suppress("UNCHECKED_CAST")
      return SmsInvite(
          isEnabled = isEnabled!!,
          preselectedSize = preselectedSize ?: throw Util.missingProperty("preselectedSize", "preselected_size",
              reader),
          _inviteMessage = inviteMessage
      )
    } else {
      // Some properties were absent: use the synthetic constructor that applies defaults
      val localConstructor: Constructor<SmsInvite> = this.constructorRef ?:
          SmsInvite::class.java.getDeclaredConstructor(
              Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // The defaults constructor is given no bit for preselectedSize, so a missing key still fails
      // here before anything is built.
      return localConstructor.newInstance(
          isEnabled,
          preselectedSize ?: throw Util.missingProperty("preselectedSize", "preselected_size", reader),
          inviteMessage,
          mask0,
          null
      )
    }
  }

  @Volatile
  private var constructorRef: Constructor<SmsInvite>? = null

  public override fun toJson(writer: JsonWriter, value_: SmsInvite?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_android_enabled_v2")
    booleanAdapter.toJson(writer, value_.isEnabled)
    writer.name("preselected_size")
    intAdapter.toJson(writer, value_.preselectedSize)
    writer.name("invite_message")
    // Writes the _inviteMessage property. A null goes through the nullable adapter, which matches
    // how fromJson accepts null for this key.
    nullableStringAdapter.toJson(writer, value_._inviteMessage)
    writer.endObject()
  }

  private val options: JsonReader.Options = JsonReader.Options.of("is_android_enabled_v2", "preselected_size",
      "invite_message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isEnabled")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "preselectedSize")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_inviteMessage")
}
