/*
 * Converts the BonusAchievements JSON object, whose single key fb_requests maps to a Boolean with
 * a default value. fromJson tracks in bit 0 of a mask whether that key was read. It calls the
 * constructor directly when the key was read, and otherwise calls the defaults constructor, which
 * is looked up once and cached in constructorRef. toJson always writes the key back.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileTypeDatabaseVersion2_BonusAchievementsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileTypeDatabaseVersion2.BonusAchievements>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fb_requests")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isFacebookFriendsInvitesCompleted")

  @Volatile
  private var constructorRef: Constructor<ProfileTypeDatabaseVersion2.BonusAchievements>? = null

  override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("ProfileTypeDatabaseVersion2.BonusAchievements")
      append(')')
   }

  override fun fromJson(reader: JsonReader): ProfileTypeDatabaseVersion2.BonusAchievements {
    reader.beginObject()
    // This false is only a placeholder; when fb_requests is absent, the class default is used
    // instead.
    var isFacebookFriendsInvitesCompleted: Boolean? = false
    // A cleared bit marks a parameter with a default value that was read from the JSON.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for fb_requests throws rather than falling back to the default.
          isFacebookFriendsInvitesCompleted =
              booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isFacebookFriendsInvitesCompleted", "fb_requests", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Only bit 0 can change, so mask0 is either -1 when the key is absent or 0xfffffffe when it is
    // present; with -1, the defaults constructor receives all bits set and computes the default
    // itself.
    if (mask0 == 0xfffffffe.toInt()) {
      // The parameter with a default value was present, so the constructor is called directly.
      return ProfileTypeDatabaseVersion2.BonusAchievements(
          isFacebookFriendsInvitesCompleted = isFacebookFriendsInvitesCompleted as Boolean
      )
    } else {
      // Otherwise the synthetic defaults constructor is invoked with the mask.
      val localConstructor: Constructor<ProfileTypeDatabaseVersion2.BonusAchievements> =
          this.constructorRef
          ?: ProfileTypeDatabaseVersion2.BonusAchievements::class.java.getDeclaredConstructor(
              Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments are the Boolean, the mask and a null marker, in the order of the parameter types
      // looked up above.
      return localConstructor.newInstance(
          isFacebookFriendsInvitesCompleted,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws, so nullable fields of this type must be written through the nullSafe
   * wrapper.
   */
  override fun toJson(writer: JsonWriter, value: ProfileTypeDatabaseVersion2.BonusAchievements?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fb_requests")
    booleanAdapter.toJson(writer, value.isFacebookFriendsInvitesCompleted)
    writer.endObject()
  }
}
