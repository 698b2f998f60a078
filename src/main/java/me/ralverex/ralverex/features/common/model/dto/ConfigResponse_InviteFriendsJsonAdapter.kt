/*
 * Reads and writes InviteFriends as a JSON object keyed is_android_enabled,
 * referral_registration_usd and scroll_category_id. These map to isEnabled,
 * bonusPointsForRegistrationInUsd and scrollCategoryId. fromJson accepts the keys in any order,
 * skips unknown ones, and records each known key by clearing its mask bit. After endObject it
 * calls the primary constructor if every key was seen, or the defaults constructor otherwise.
 * Every known key rejects an explicit JSON null, so only absence can lead to a default.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse.InviteFriends

class ConfigResponse_InviteFriendsJsonAdapter(moshi: Moshi) : JsonAdapter<InviteFriends>() {

  public override fun toString(): String =
      buildString(50) { append("GeneratedJsonAdapter(").append("ConfigResponse.InviteFriends").append(')') }

  public override fun fromJson(reader: JsonReader): InviteFriends {
    // false and 0L give the primitive parameters a non-null argument for newInstance when their
    // key is absent. Their mask bits stay set in that case, so the declared defaults replace them.
    var isEnabled: Boolean? = false
    var bonusPointsForRegistrationInUsd: BigDecimal? = null
    var scrollCategoryId: Long? = 0L
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled", "is_android_enabled",
              reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          bonusPointsForRegistrationInUsd = bigDecimalAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("bonusPointsForRegistrationInUsd", "referral_registration_usd", reader)
          mask0 = mask0 and (2).inv()
        }
        2 -> {
          scrollCategoryId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scrollCategoryId",
              "scroll_category_id", reader)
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
    // -8 is -1 with bits 0, 1 and 2 cleared. Example: an object holding only is_android_enabled
    // leaves mask0 at -2. bonusPointsForRegistrationInUsd then reaches the constructor as null and
    // scrollCategoryId as 0, and both take their declared defaults.
    if (mask0 == -8) {
      @Suppress("UNCHECKED_CAST")
      return InviteFriends(
          isEnabled = isEnabled!!,
          bonusPointsForRegistrationInUsd = bonusPointsForRegistrationInUsd!!,
          scrollCategoryId = scrollCategoryId!!
      )
    } else {
      // Some properties were absent: use the synthetic constructor that applies defaults
      val localConstructor: Constructor<InviteFriends> = this.constructorRef ?:
          InviteFriends::class.java.getDeclaredConstructor(
              Boolean::class.javaPrimitiveType,
              BigDecimal::class.java,
              Long::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // The reflected parameter list mirrors the primary constructor, followed by the Int mask and
      // the marker. If the properties of InviteFriends change, these types must change with them,
      // or getDeclaredConstructor throws.
      return localConstructor.newInstance(
          isEnabled,
          bonusPointsForRegistrationInUsd,
          scrollCategoryId,
          mask0,
          null
      )
    }
  }

  @Volatile
  private var constructorRef: Constructor<InviteFriends>? = null

  /**
   * A null value throws instead of being written as JSON null. The three keys are always written,
   * in options order.
   */
  public override fun toJson(writer: JsonWriter, value_: InviteFriends?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_android_enabled")
    booleanAdapter.toJson(writer, value_.isEnabled)
    writer.name("referral_registration_usd")
    bigDecimalAdapter.toJson(writer, value_.bonusPointsForRegistrationInUsd)
    writer.name("scroll_category_id")
    longAdapter.toJson(writer, value_.scrollCategoryId)
    writer.endObject()
  }

  private val options: JsonReader.Options = JsonReader.Options.of("is_android_enabled",
      "referral_registration_usd", "scroll_category_id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isEnabled")

  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(),
      "bonusPointsForRegistrationInUsd")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "scrollCategoryId")
}
