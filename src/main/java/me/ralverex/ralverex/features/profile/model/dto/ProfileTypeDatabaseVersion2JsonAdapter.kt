/*
 * Converts profile JSON objects to ProfileTypeDatabaseVersion2 and back, mapping each snake_case
 * key to one constructor parameter. fromJson matches keys against a fixed options table and reads
 * each value with a delegate adapter for its type. It records in an int bitmask which defaulted
 * parameters were present, and the mask then chooses between a plain constructor call and a
 * reflective call of the defaults constructor, whose lookup is cached in constructorRef. toJson
 * writes every property back under the same keys that fromJson reads. The nested Settings and
 * BonusAchievements values are handled by whatever adapters the Moshi instance supplies for those
 * types.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileTypeDatabaseVersion2JsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileTypeDatabaseVersion2>() {
  /**
   * The position of each name is the index that selectName returns and the case number in
   * fromJson, so inserting or reordering a name here shifts every case after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "phone_number",
      "first_name", "last_name", "gender", "birthday", "facebook_id", "verified_phone",
      "verified_email", "image_url", "username", "settings", "bonus_points", "bonus_achievements",
      "is_created", "daily_shake_used", "has_fb_friends", "has_real_fb_friends")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * One delegate is shared by all ten nullable string properties; it passes a JSON null through as
   * a Kotlin null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * Shared by the five non-null Boolean properties; a JSON null read through it reaches the elvis
   * in fromJson and throws.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isPhoneVerified")

  private val nullableSettingsAdapter: JsonAdapter<ProfileTypeDatabaseVersion2.Settings?> =
      moshi.adapter(ProfileTypeDatabaseVersion2.Settings::class.java, emptySet(), "settings")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "bonusPoints")

  private val nullableBonusAchievementsAdapter: JsonAdapter<ProfileTypeDatabaseVersion2.BonusAchievements?> =
      moshi.adapter(ProfileTypeDatabaseVersion2.BonusAchievements::class.java, emptySet(),
      "bonusAchievements")

  @Volatile
  private var constructorRef: Constructor<ProfileTypeDatabaseVersion2>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ProfileTypeDatabaseVersion2").append(')')
   }

  /**
   * Reads one JSON object whose keys may come in any order. Absent nullable properties stay null,
   * and absent defaulted ones fall back to the class defaults.
   */
  override fun fromJson(reader: JsonReader): ProfileTypeDatabaseVersion2 {
    reader.beginObject()
    var id: Long? = null
    var email: String? = null
    var phoneNumber: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var gender: String? = null
    var birthday: String? = null
    var facebookId: String? = null
    // The false and 0 starting values of the six defaulted properties are placeholders: when a key
    // is absent its mask bit stays set, and the defaults constructor ignores the value passed for
    // it.
    var isPhoneVerified: Boolean? = false
    var isEmailVerified: Boolean? = false
    var imageUrl: String? = null
    var username: String? = null
    var settings: ProfileTypeDatabaseVersion2.Settings? = null
    var bonusPoints: Int? = 0
    var bonusAchievements: ProfileTypeDatabaseVersion2.BonusAchievements? = null
    var isCreated: Boolean? = false
    var spinAndWinLastUsageTime: String? = null
    var isFacebookFriendsRetrieved: Boolean? = false
    var isFacebookInfoStored: Boolean? = false
    // A cleared bit marks a parameter with a default value that was read from the JSON.
    var mask0 = -1
    while (reader.hasNext()) {
      // An unknown key is skipped together with its whole value, so extra fields in the input do
      // not stop parsing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // id has no default, so a JSON null throws here, while a missing key throws later as a
        // missing property.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> email = nullableStringAdapter.fromJson(reader)
        2 -> phoneNumber = nullableStringAdapter.fromJson(reader)
        3 -> firstName = nullableStringAdapter.fromJson(reader)
        4 -> lastName = nullableStringAdapter.fromJson(reader)
        5 -> gender = nullableStringAdapter.fromJson(reader)
        6 -> birthday = nullableStringAdapter.fromJson(reader)
        7 -> facebookId = nullableStringAdapter.fromJson(reader)
        8 -> {
          isPhoneVerified =
              booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPhoneVerified",
              "verified_phone", reader)
          // Each cleared bit is the constructor position of its property: verified_phone is
          // parameter 8, so 0xfffffeff clears bit 8, and the other defaulted cases clear bits 9,
          // 13, 15, 17 and 18.
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          isEmailVerified =
              booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEmailVerified",
              "verified_email", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> imageUrl = nullableStringAdapter.fromJson(reader)
        11 -> username = nullableStringAdapter.fromJson(reader)
        12 -> settings = nullableSettingsAdapter.fromJson(reader)
        13 -> {
          bonusPoints =
              intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bonusPoints", "bonus_points",
              reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> bonusAchievements = nullableBonusAchievementsAdapter.fromJson(reader)
        15 -> {
          isCreated =
              booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCreated", "is_created",
              reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> spinAndWinLastUsageTime = nullableStringAdapter.fromJson(reader)
        17 -> {
          isFacebookFriendsRetrieved =
              booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFacebookFriendsRetrieved",
              "has_fb_friends", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          isFacebookInfoStored =
              booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFacebookInfoStored",
              "has_real_fb_friends", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
      }
    }
    reader.endObject()
    // The target has exactly those six bits cleared and every other bit set, so it matches only
    // when all six defaulted keys were read. For example, {"id":5,"verified_phone":true} leaves
    // mask0 at 0xfffffeff, which differs from the target, so the else branch runs and
    // verified_email, bonus_points, is_created, has_fb_friends and has_real_fb_friends take the
    // class defaults.
    if (mask0 == 0xfff95cff.toInt()) {
      // Every parameter with a default value was present, so the constructor is called directly.
      return ProfileTypeDatabaseVersion2(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          email = email,
          phoneNumber = phoneNumber,
          firstName = firstName,
          lastName = lastName,
          gender = gender,
          birthday = birthday,
          facebookId = facebookId,
          isPhoneVerified = isPhoneVerified as Boolean,
          isEmailVerified = isEmailVerified as Boolean,
          imageUrl = imageUrl,
          username = username,
          settings = settings,
          bonusPoints = bonusPoints as Int,
          bonusAchievements = bonusAchievements,
          isCreated = isCreated as Boolean,
          spinAndWinLastUsageTime = spinAndWinLastUsageTime,
          isFacebookFriendsRetrieved = isFacebookFriendsRetrieved as Boolean,
          isFacebookInfoStored = isFacebookInfoStored as Boolean
      )
    } else {
      // Otherwise the synthetic defaults constructor is invoked with the mask.
      val localConstructor: Constructor<ProfileTypeDatabaseVersion2> = this.constructorRef
          ?: ProfileTypeDatabaseVersion2::class.java.getDeclaredConstructor(
              Long::class.javaPrimitiveType, String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
              ProfileTypeDatabaseVersion2.Settings::class.java, Int::class.javaPrimitiveType,
              ProfileTypeDatabaseVersion2.BonusAchievements::class.java,
              Boolean::class.javaPrimitiveType, String::class.java,
              Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // The type list must match the constructor parameters followed by the Int mask and
              // the marker type; if a constructor parameter is added or reordered without updating
              // this list, getDeclaredConstructor throws.
              this.constructorRef = it }
      // Arguments follow constructor order, then mask0 and a null marker; for each set bit the
      // placeholder passed is replaced by that property's default.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          email,
          phoneNumber,
          firstName,
          lastName,
          gender,
          birthday,
          facebookId,
          isPhoneVerified,
          isEmailVerified,
          imageUrl,
          username,
          settings,
          bonusPoints,
          bonusAchievements,
          isCreated,
          spinAndWinLastUsageTime,
          isFacebookFriendsRetrieved,
          isFacebookInfoStored,
          mask0,
          null
      )
    }
  }

  /**
   * Writing a null value throws, so callers that need to write nulls must use the nullSafe wrapper
   * of this adapter.
   */
  override fun toJson(writer: JsonWriter, value: ProfileTypeDatabaseVersion2?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every property is written on each call, in constructor order, under the same key that
    // fromJson reads for it.
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("phone_number")
    nullableStringAdapter.toJson(writer, value.phoneNumber)
    writer.name("first_name")
    nullableStringAdapter.toJson(writer, value.firstName)
    writer.name("last_name")
    nullableStringAdapter.toJson(writer, value.lastName)
    writer.name("gender")
    nullableStringAdapter.toJson(writer, value.gender)
    writer.name("birthday")
    nullableStringAdapter.toJson(writer, value.birthday)
    writer.name("facebook_id")
    nullableStringAdapter.toJson(writer, value.facebookId)
    writer.name("verified_phone")
    booleanAdapter.toJson(writer, value.isPhoneVerified)
    writer.name("verified_email")
    booleanAdapter.toJson(writer, value.isEmailVerified)
    writer.name("image_url")
    nullableStringAdapter.toJson(writer, value.imageUrl)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value.username)
    writer.name("settings")
    nullableSettingsAdapter.toJson(writer, value.settings)
    writer.name("bonus_points")
    intAdapter.toJson(writer, value.bonusPoints)
    writer.name("bonus_achievements")
    nullableBonusAchievementsAdapter.toJson(writer, value.bonusAchievements)
    writer.name("is_created")
    booleanAdapter.toJson(writer, value.isCreated)
    // spinAndWinLastUsageTime is stored under daily_shake_used, and the two Facebook flags are
    // stored under has_fb_friends and has_real_fb_friends, matching options entries 16 to 18.
    writer.name("daily_shake_used")
    nullableStringAdapter.toJson(writer, value.spinAndWinLastUsageTime)
    writer.name("has_fb_friends")
    booleanAdapter.toJson(writer, value.isFacebookFriendsRetrieved)
    writer.name("has_real_fb_friends")
    booleanAdapter.toJson(writer, value.isFacebookInfoStored)
    writer.endObject()
  }
}
