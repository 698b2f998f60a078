/*
 * Converts between a Reasons value and a JSON object with the keys referral_registration,
 * notifications_permission and notifications_permission_usd. fromJson reads the keys in any order
 * into locals and skips unknown names. Each key it finds clears one bit of a mask. It then builds
 * Reasons directly when all three keys were seen, and through Kotlin's defaults constructor
 * otherwise. toJson always writes all three keys in the same order. The options list, the when
 * branches and the mask bits all share one index order, so reordering any one of them alone breaks
 * the mapping.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse.BonusPoints.Reasons

class ConfigResponse_BonusPoints_ReasonsJsonAdapter(moshi: Moshi) : JsonAdapter<Reasons>() {

  public override fun toString(): String =
      buildString(56) { append("GeneratedJsonAdapter(").append("ConfigResponse.BonusPoints.Reasons").append(')') }

  public override fun fromJson(reader: JsonReader): Reasons {
    // Starting at 0 gives the primitive Int parameters a non-null argument for newInstance when a
    // key is absent. The mask bit then stays set, so the declared default is used instead.
    var referralRegistration: Int? = 0
    var notificationsPermission: Int? = 0
    var notificationsPermissionInUsd: BigDecimal? = null
    // Bit i stays set while the key at options index i has not been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails through Util.unexpectedNull, which names both the property
          // and the key. Only an absent key can fall back to a default.
          referralRegistration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("referralRegistration",
              "referral_registration", reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          notificationsPermission = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationsPermission",
              "notifications_permission", reader)
          mask0 = mask0 and (2).inv()
        }
        2 -> {
          notificationsPermissionInUsd = bigDecimalAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("notificationsPermissionInUsd", "notifications_permission_usd", reader)
          mask0 = mask0 and (4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is -1 with bits 0, 1 and 2 cleared, so all three keys were read. Example: with only
    // referral_registration present, mask0 is -2 and bits 1 and 2 stay set. The else branch then
    // passes 0 and null, and the constructor applies both declared defaults.
    if (mask0 == -8) {
      @Suppress("UNCHECKED_CAST")
      return Reasons(
          referralRegistration = referralRegistration!!,
          notificationsPermission = notificationsPermission!!,
          notificationsPermissionInUsd = notificationsPermissionInUsd!!
      )
    } else {
      // Some properties were absent: use the synthetic constructor that applies defaults
      val localConstructor: Constructor<Reasons> = this.constructorRef ?: Reasons::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          BigDecimal::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          referralRegistration,
          notificationsPermission,
          notificationsPermissionInUsd,
          mask0,
          null
      )
    }
  }

  @Volatile
  private var constructorRef: Constructor<Reasons>? = null

  public override fun toJson(writer: JsonWriter, value_: Reasons?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("referral_registration")
    intAdapter.toJson(writer, value_.referralRegistration)
    writer.name("notifications_permission")
    intAdapter.toJson(writer, value_.notificationsPermission)
    writer.name("notifications_permission_usd")
    bigDecimalAdapter.toJson(writer, value_.notificationsPermissionInUsd)
    writer.endObject()
  }

  private val options: JsonReader.Options = JsonReader.Options.of("referral_registration",
      "notifications_permission", "notifications_permission_usd")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "referralRegistration")

  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(),
      "notificationsPermissionInUsd")
}
