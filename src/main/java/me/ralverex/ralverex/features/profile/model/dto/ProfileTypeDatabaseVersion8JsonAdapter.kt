/*
 * Converts ProfileTypeDatabaseVersion8 to and from a JSON object for Moshi. The constructor looks
 * up one delegate adapter per value type from the given Moshi instance, and every property of that
 * type shares it. fromJson walks the object's keys and matches each one by index against a fixed
 * name table. It keeps the values in locals and builds the object once the JSON object ends.
 * toJson writes all fifteen keys back in the same fixed order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfileTypeDatabaseVersion8JsonAdapter(moshi: Moshi) : JsonAdapter<ProfileTypeDatabaseVersion8>() {
    /**
     * The position of each name here is the number selectName returns for it, so the when branches
     * in fromJson depend on this exact order; inserting a name shifts every later index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "email", "first_name", "last_name", "gender", "birthday", "facebook_id", "image_url", "username", "country",
        "bonus_points", "bonus_achievements", "sw_last_used", "has_fb_friends", "has_real_fb_friends")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * One adapter instance serves all nine nullable string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * Same String type as above, but fromJson rejects a null result for country.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "countryCode")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "bonusPoints")

    private val nullableBonusAchievementsAdapter: JsonAdapter<ProfileTypeDatabaseVersion8.BonusAchievements?> = moshi.adapter(ProfileTypeDatabaseVersion8.BonusAchievements::class.java, emptySet(), "bonusAchievements")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isFacebookFriendsRetrieved")

    /**
     * The capacity of 49 is the exact length of the result: 21 characters of prefix, 27 of the
     * class name and one closing parenthesis.
     */
    override fun toString(): String = buildString(49) {
            append("GeneratedJsonAdapter(").append("ProfileTypeDatabaseVersion8")
                    .append(')')
        }

    override fun fromJson(reader: JsonReader): ProfileTypeDatabaseVersion8 {
        var id: Long? = null
        var email: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var gender: String? = null
        var birthday: String? = null
        var facebookId: String? = null
        var imageUrl: String? = null
        var username: String? = null
        var countryCode: String? = null
        // Properties with constructor defaults start at those defaults, so an absent key keeps 0
        // or false, while id and countryCode start as null so their absence can be detected.
        var bonusPoints: Int = 0
        var bonusAchievements: ProfileTypeDatabaseVersion8.BonusAchievements? = null
        var spinAndWinLastUsageTime: String? = null
        var isFacebookFriendsRetrieved: Boolean = false
        var isFacebookInfoStored: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a non-null property throws at once, naming both the
                // Kotlin property and the JSON key; this holds even for bonus_points and the two
                // flags, which only fall back to defaults when the key is missing.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> email = nullableStringAdapter.fromJson(reader)
                2 -> firstName = nullableStringAdapter.fromJson(reader)
                3 -> lastName = nullableStringAdapter.fromJson(reader)
                4 -> gender = nullableStringAdapter.fromJson(reader)
                5 -> birthday = nullableStringAdapter.fromJson(reader)
                6 -> facebookId = nullableStringAdapter.fromJson(reader)
                7 -> imageUrl = nullableStringAdapter.fromJson(reader)
                8 -> username = nullableStringAdapter.fromJson(reader)
                9 -> countryCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countryCode", "country",
                        reader)
                10 -> bonusPoints = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bonusPoints",
                        "bonus_points", reader)
                // A null or absent bonus_achievements stays null; otherwise the BonusAchievements
                // adapter that Moshi resolved reads the nested object.
                11 -> bonusAchievements = nullableBonusAchievementsAdapter.fromJson(reader)
                12 -> spinAndWinLastUsageTime = nullableStringAdapter.fromJson(reader)
                13 -> isFacebookFriendsRetrieved = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isFacebookFriendsRetrieved", "has_fb_friends", reader)
                14 -> isFacebookInfoStored = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isFacebookInfoStored", "has_real_fb_friends", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader aligned on the next key, so an
                    // extra key such as "settings" is ignored without error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing id or country is reported here through missingProperty. For example,
        // {"id":5,"country":"US"} yields id 5, country US, 0 bonus points, both flags false and
        // every other property null.
        return ProfileTypeDatabaseVersion8(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            email = email,
            firstName = firstName,
            lastName = lastName,
            gender = gender,
            birthday = birthday,
            facebookId = facebookId,
            imageUrl = imageUrl,
            username = username,
            countryCode = countryCode ?: throw Util.missingProperty("countryCode", "country", reader),
            bonusPoints = bonusPoints,
            bonusAchievements = bonusAchievements,
            spinAndWinLastUsageTime = spinAndWinLastUsageTime,
            isFacebookFriendsRetrieved = isFacebookFriendsRetrieved,
            isFacebookInfoStored = isFacebookInfoStored
        )
    }

    /**
     * Writes a name for every property and hands null values to the nullable delegates; a null
     * top-level value is refused, so callers that need nulls must use the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: ProfileTypeDatabaseVersion8?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, value_.lastName)
        writer.name("gender")
        nullableStringAdapter.toJson(writer, value_.gender)
        writer.name("birthday")
        nullableStringAdapter.toJson(writer, value_.birthday)
        writer.name("facebook_id")
        nullableStringAdapter.toJson(writer, value_.facebookId)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.name("country")
        stringAdapter.toJson(writer, value_.countryCode)
        writer.name("bonus_points")
        intAdapter.toJson(writer, value_.bonusPoints)
        writer.name("bonus_achievements")
        nullableBonusAchievementsAdapter.toJson(writer, value_.bonusAchievements)
        writer.name("sw_last_used")
        nullableStringAdapter.toJson(writer, value_.spinAndWinLastUsageTime)
        writer.name("has_fb_friends")
        booleanAdapter.toJson(writer, value_.isFacebookFriendsRetrieved)
        writer.name("has_real_fb_friends")
        booleanAdapter.toJson(writer, value_.isFacebookInfoStored)
        writer.endObject()
    }
}
