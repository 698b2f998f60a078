/*
 * Converts between the fb_requests JSON object and ProfileType.BonusAchievements for Moshi, using
 * one Boolean delegate. fromJson records in a one-bit mask whether fb_requests was read. It then
 * uses the plain constructor when the key was read and, through a cached reflective lookup, the
 * defaults-aware constructor when it was not.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import me.ralverex.ralverex.features.profile.model.dto.ProfileType.BonusAchievements

@Suppress("unused")
class ProfileType_BonusAchievementsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BonusAchievements>() {
    @Volatile
    private var constructorRef: Constructor<BonusAchievements>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("fb_requests")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType!!,
            emptySet(), "isFacebookFriendsInvitesCompleted"
        )

    /**
     * 51 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("ProfileType.BonusAchievements").append(')')
    }

    override fun fromJson(reader: JsonReader): BonusAchievements {
        // Placeholder only; when fb_requests is absent the constructor's own default replaces it.
        var isFacebookFriendsInvitesCompleted: Boolean? = false
        reader.beginObject()
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isFacebookFriendsInvitesCompleted = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "isFacebookFriendsInvitesCompleted", "fb_requests", reader
                        )
                    // Clears bit 0 (-2 is every bit but the lowest) to mark the only parameter as
                    // supplied; an explicit null throws before this line.
                    mask0 = 0xfffffffe.toInt()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // An absent key leaves mask0 at -1, so bit 0 stays set and the else branch lets Kotlin
        // apply the default.
        return if (mask0 == 0xfffffffe.toInt()) {
            BonusAchievements(
                isFacebookFriendsInvitesCompleted!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BonusAchievements> =
                this.constructorRef ?: BonusAchievements::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, // isFacebookFriendsInvitesCompleted: Boolean,
                    Int::class.javaPrimitiveType, // mask0: Int,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // Arguments are the placeholder value, the mask with bit 0 set, and null for the
            // DefaultConstructorMarker slot.
            localConstructor.newInstance(
                isFacebookFriendsInvitesCompleted,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BonusAchievements?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("fb_requests")
        booleanAdapter.toJson(writer, value_.isFacebookFriendsInvitesCompleted)
        writer.endObject()
    }
}
