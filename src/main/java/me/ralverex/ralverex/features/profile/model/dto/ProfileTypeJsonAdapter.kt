/*
 * Converts between JSON objects and ProfileType for Moshi, mapping snake_case keys such as
 * first_name or sw_last_used onto constructor arguments. It reads the nested BonusAchievements
 * object, the date and the error object through delegate adapters taken from the Moshi instance.
 * fromJson walks the object key by key and keeps a bit mask of which defaulted arguments were
 * present. It then builds the result either with the plain constructor or, through a cached
 * reflective lookup, with Kotlin's defaults-aware constructor. The error field is not a
 * constructor argument and is assigned after construction, and toJson writes every key back in a
 * fixed order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.profile.model.dto.ProfileType.BonusAchievements
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

/**
 * Resolves each delegate adapter once, when built, so fromJson and toJson do no per-call lookups.
 */
@Suppress("unused")
class ProfileTypeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProfileType>() {
    @Volatile
    private var constructorRef: Constructor<ProfileType>? = null
    /**
     * The position of each name is the index selectName returns, so this order must match the
     * branches in fromJson: id is 0 and error is 16.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id", "email", "first_name",
            "last_name", "gender", "birthday",
            "facebook_id", "image_url", "username",
            "store", "currency", "bonus_points",
            "bonus_achievements", "sw_last_used", "has_fb_friends",
            "has_real_fb_friends", "error"
        )
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "email")
    /**
     * Same Java type as nullableStringAdapter; store and currency are non-null only because
     * fromJson rejects a null result at each call site.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "storeStr")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "bonusPoints")
    private val nullableBonusAchievementsAdapter:
            JsonAdapter<BonusAchievements?> =
        moshi.adapter(
            BonusAchievements::class.java,
            emptySet(), "bonusAchievements"
        )
    private val nullableDateYYYYMMDDTHHMMSS_SSSZAdapter:
            JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ?> =
        moshi.adapter(
            DateYYYYMMDDTHHMMSS_SSSZ::class.java,
            emptySet(), "spinAndWinLastUsageTime_"
        )
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType!!,
            emptySet(), "isFacebookFriendsRetrieved"
        )
    private val nullableErrorAdapter:
            JsonAdapter<BaseResponse.Error?> =
        moshi.adapter(
            BaseResponse.Error::class.java,
            emptySet(), "error"
        )

    /**
     * 33 is the exact length of GeneratedJsonAdapter(ProfileType), so the builder never has to
     * grow.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ProfileType").append(')')
    }

    /**
     * Fails on an explicit JSON null for id, store, currency, bonus_points, has_fb_friends or
     * has_real_fb_friends, and on a missing id, store or currency; unknown keys are skipped and a
     * repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): ProfileType {
        // These initial values are only placeholders: when the key is absent the matching mask bit
        // stays set and the constructor substitutes its own default instead.
        var bonusPoints: Int? = 0
        var isFacebookFriendsRetrieved: Boolean? = false
        reader.beginObject()
        // Tells an error key holding null apart from no error key at all, so only a present key
        // overwrites the constructed object's error.
        var hasError = false
        var id: Long? = null

        var email: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var gender: String? = null
        var birthday: String? = null
        var facebookId: String? = null
        var imageUrl: String? = null
        var username: String? = null
        var storeStr: String? = null
        var currencyCode: String? = null
        var bonusAchievements: BonusAchievements? = null
        var spinAndWinLastUsageTime_: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var isFacebookInfoStored: Boolean? = false
        var error: BaseResponse.Error? = null
        // Starts with every bit set; clearing bit n marks constructor parameter n as supplied,
        // counting id as 0, so bits 11, 14 and 15 track bonus_points, has_fb_friends and
        // has_real_fb_friends.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed name and value together, keeping the reader
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null for a required value fails at once, before the
                    // end-of-object check for missing keys.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                }
                1 -> {
                    email = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    gender = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    birthday = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    facebookId = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    username = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    // A null store fails here with unexpectedNull, while an absent store only
                    // fails later with missingProperty.
                    storeStr = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "storeStr", "store", reader
                    )
                }
                10 -> {
                    currencyCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "currencyCode", "currency", reader
                    )
                }
                11 -> {
                    bonusPoints = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "bonusPoints", "bonus_points", reader
                    )
                    // 0x800 is 1 shl 11, the bit for bonusPoints.
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    bonusAchievements = nullableBonusAchievementsAdapter.fromJson(reader)
                }
                13 -> {
                    spinAndWinLastUsageTime_ =
                            nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                }
                14 -> {
                    isFacebookFriendsRetrieved = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "isFacebookFriendsRetrieved", "has_fb_friends", reader
                        )
                    // 0x4000 is 1 shl 14, the bit for isFacebookFriendsRetrieved.
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    isFacebookInfoStored = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isFacebookInfoStored", "has_real_fb_friends", reader
                    )
                    // 0x8000 is 1 shl 15, the bit for isFacebookInfoStored.
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    // Set even when the value read is null, because the key itself was present.
                    hasError = true
                }
                else -> Unit
            }
        }
        reader.endObject()
        // -51201 equals -1 minus 0x800, 0x4000 and 0x8000, so this holds only when all three
        // defaulted keys were read; for example, a body lacking has_real_fb_friends leaves mask0
        // at -18433 and takes the reflective branch.
        return if (mask0 == -51201) {
            // id, store and currency have no defaults, so a missing one fails in both branches.
            val id_ = id ?: throw Util.missingProperty("id", "id", reader)
            val storeStr_ = storeStr ?: throw Util.missingProperty("storeStr", "store", reader)
            val currencyCode_ =
                currencyCode ?: throw Util.missingProperty("currencyCode", "currency", reader)
            // The !! calls cannot fail here: those variables start non-null and are only
            // reassigned from non-null reads.
            ProfileType(
               id_, email, firstName, lastName,
                gender, birthday, facebookId,
                imageUrl, username, storeStr_,
                currencyCode_, bonusPoints!!, bonusAchievements,
                spinAndWinLastUsageTime_, isFacebookFriendsRetrieved!!, isFacebookInfoStored!!
            )
        } else {
            // Kotlin's synthetic constructor takes the declared parameters plus the mask and a
            // DefaultConstructorMarker, and applies a default for each parameter whose bit is set.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ProfileType> =
                this.constructorRef ?: ProfileType::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType, // id: Long,
                    String::class.java, // email: String?,
                    String::class.java, // firstName: String?,
                    String::class.java, // lastName: String?,
                    String::class.java, // gender: String?,
                    String::class.java, // birthday: String?,
                    String::class.java, // facebookId: String?,
                    String::class.java, // imageUrl: String?,
                    String::class.java, // username: String?,
                    String::class.java, // storeStr: String,
                    String::class.java, // currencyCode: String,
                    Int::class.javaPrimitiveType, // bonusPoints: Int,
                    BonusAchievements::class.java, // bonusAchievements : BonusAchievements?,
                    DateYYYYMMDDTHHMMSS_SSSZ::class.java, // spinAndWinLastUsageTime_: DateYYYYMMDDTHHMMSS_SSSZ?,
                    Boolean::class.javaPrimitiveType, // isFacebookFriendsRetrieved: Boolean,
                    Boolean::class.javaPrimitiveType, // isFacebookInfoStored: Boolean,
                    Int::class.javaPrimitiveType, // mask0: Int,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    // Stored so later payloads that lack a defaulted key skip the reflective
                    // lookup.
                    this.constructorRef = it
                }
            // Placeholder values for absent defaulted keys are passed but ignored because their
            // bits are still set; the trailing null fills the marker slot.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                email,
                firstName,
                lastName,
                gender,
                birthday,
                facebookId,
                imageUrl,
                username,
                storeStr ?: throw Util.missingProperty("storeStr", "store", reader),
                currencyCode ?: throw Util.missingProperty("currencyCode", "currency", reader),
                bonusPoints,
                bonusAchievements,
                spinAndWinLastUsageTime_,
                isFacebookFriendsRetrieved,
                isFacebookInfoStored,
                mask0,
                null
            )
        }.apply {
            // Runs on either branch's result; without the hasError check, a body with no error key
            // would replace the error the object was constructed with by null.
            if (hasError) this.error = error
        }
    }

    /**
     * Uses the same key names fromJson reads, including error.
     */
    override fun toJson(writer: JsonWriter, value_: ProfileType?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Every key is emitted even when its value is null; whether a null pair appears in the
        // output depends on the writer's serializeNulls setting.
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
        nullableStringAdapter.toJson(writer, value_.gender_)
        writer.name("birthday")
        nullableStringAdapter.toJson(writer, value_.birthday_)
        writer.name("facebook_id")
        nullableStringAdapter.toJson(writer, value_.facebookId)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.name("store")
        stringAdapter.toJson(writer, value_.storeStr)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currencyCode)
        writer.name("bonus_points")
        intAdapter.toJson(writer, value_.bonusPoints)
        writer.name("bonus_achievements")
        nullableBonusAchievementsAdapter.toJson(writer, value_.bonusAchievements)
        writer.name("sw_last_used")
        nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(
            writer, value_.spinAndWinLastUsageTime_
        )
        writer.name("has_fb_friends")
        booleanAdapter.toJson(writer, value_.isFacebookFriendsRetrieved)
        writer.name("has_real_fb_friends")
        booleanAdapter.toJson(writer, value_.isFacebookInfoStored)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
