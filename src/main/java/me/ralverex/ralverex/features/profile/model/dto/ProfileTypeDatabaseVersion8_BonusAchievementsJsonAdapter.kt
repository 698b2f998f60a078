/*
 * Converts the nested BonusAchievements object to and from JSON using a single key, fb_requests,
 * which is read and written through a Boolean adapter looked up from Moshi. Reading skips any
 * other keys instead of failing on them.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfileTypeDatabaseVersion8_BonusAchievementsJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileTypeDatabaseVersion8.BonusAchievements>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fb_requests")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isFacebookFriendsInvitesCompleted")

    /**
     * Capacity 67 matches the result exactly: a 21-character prefix, the 45-character nested class
     * name and the closing parenthesis.
     */
    override fun toString(): String = buildString(67) {
            append("GeneratedJsonAdapter(").append("ProfileTypeDatabaseVersion8.BonusAchievements")
                    .append(')')
        }

    override fun fromJson(reader: JsonReader): ProfileTypeDatabaseVersion8.BonusAchievements {
        // Starts at false, so an object without fb_requests, such as {}, yields a false flag,
        // while an explicit null throws.
        var isFacebookFriendsInvitesCompleted: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isFacebookFriendsInvitesCompleted = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isFacebookFriendsInvitesCompleted", "fb_requests", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the value along with its name so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProfileTypeDatabaseVersion8.BonusAchievements(
            isFacebookFriendsInvitesCompleted = isFacebookFriendsInvitesCompleted
        )
    }

    /**
     * Refuses a null value and writes exactly one key.
     */
    override fun toJson(writer: JsonWriter, value_: ProfileTypeDatabaseVersion8.BonusAchievements?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fb_requests")
        booleanAdapter.toJson(writer, value_.isFacebookFriendsInvitesCompleted)
        writer.endObject()
    }
}
