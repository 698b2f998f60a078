/*
 * Converts ProfileWithTokenType objects to and from JSON objects for Moshi, mapping snake_case
 * keys such as first_name and has_fb_friends to the class's properties. Reading collects each
 * known key into a local variable and skips unknown keys. It then builds the object in one of two
 * ways: through the primary constructor, or, when some defaulted values were absent, through a
 * cached reflective constructor that takes a bit mask. The error property is assigned after
 * construction, and only when its key was read. Writing emits every property under the same keys
 * that reading accepts, so the output can be read back.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

/**
 * Each sub-adapter is requested from the Moshi instance once, at construction. Building this
 * adapter therefore needs a Moshi that can supply adapters for TokenType, BonusAchievements, the
 * date type and BaseResponse.Error.
 */
class ProfileWithTokenTypeJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileWithTokenType>() {
    /**
     * Key order here fixes the indexes that selectName returns in fromJson: token is 0,
     * bonus_points is 12 and error is 17. Adding or reordering a key means renumbering the when
     * branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "id", "email",
            "first_name", "last_name", "gender", "birthday", "facebook_id", "image_url",
            "username", "store", "currency", "bonus_points", "bonus_achievements",
            "sw_last_used", "has_fb_friends", "has_real_fb_friends", "error")

    private val tokenTypeAdapter: JsonAdapter<TokenType> = moshi.adapter(TokenType::class.java,
            kotlin.collections.emptySet(), "token")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            kotlin.collections.emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "email")

    /**
     * This is the same String type as nullableStringAdapter. The non-null rule for store and
     * currency is enforced in fromJson, by throwing on a null result, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "storeStr")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            kotlin.collections.emptySet(), "bonusPoints")

    private val nullableBonusAchievementsAdapter: JsonAdapter<ProfileType.BonusAchievements?> =
            moshi.adapter(ProfileType.BonusAchievements::class.java,
            kotlin.collections.emptySet(), "bonusAchievements")

    private val nullableDateYYYYMMDDTHHMMSS_SSSZAdapter: JsonAdapter<DateYYYYMMDDTHHMMSS_SSSZ?> =
            moshi.adapter(DateYYYYMMDDTHHMMSS_SSSZ::class.java,
            kotlin.collections.emptySet(), "spinAndWinLastUsageTime_")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            kotlin.collections.emptySet(), "isFacebookFriendsRetrieved")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(
            BaseResponse.Error::class.java, kotlin.collections.emptySet(), "error")

    /**
     * Lazily filled cache of the reflective defaults constructor, used when a defaulted field is
     * missing. It is volatile so a value stored by one thread is visible to others; a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ProfileWithTokenType>? = null

    /**
     * Capacity 42 is the exact length of the result: 21 characters for the prefix, 20 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        val builder = StringBuilder(42)
        builder.append("GeneratedJsonAdapter(").append("ProfileWithTokenType").append(')')
        return builder.toString()
    }

    override fun fromJson(reader: JsonReader): ProfileWithTokenType {
        var token: TokenType? = null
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
        // This 0 is only a placeholder. If bonus_points is absent, its mask bit stays set and the
        // constructor's own default is used instead. The same holds for the two Boolean flags
        // below.
        var bonusPoints: Int = 0
        var bonusAchievements: ProfileType.BonusAchievements? = null
        var spinAndWinLastUsageTime_: DateYYYYMMDDTHHMMSS_SSSZ? = null
        var isFacebookFriendsRetrieved: Boolean = false
        var isFacebookInfoStored: Boolean = false
        var error: BaseResponse.Error? = null
        // Records whether the error key appeared at all, separately from its value. An explicit
        // JSON null still overwrites error, while a missing key leaves whatever the constructed
        // object already holds.
        var error_transitioned_: Boolean = false
        // Every bit starts set. Bits 12, 15 and 16 match the parameter positions of bonusPoints,
        // isFacebookFriendsRetrieved and isFacebookInfoStored, and each is cleared when its key is
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a non-null property fails here with
                    // unexpectedNull. An absent key is caught later, after the object ends, by
                    // missingProperty.
                    token = tokenTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("token", "token", reader)
                }
                1 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    gender = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    birthday = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    facebookId = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    username = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    storeStr = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("storeStr", "store", reader)
                }
                11 -> {
                    currencyCode = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("currencyCode", "currency", reader)
                }
                12 -> {
                    bonusPoints = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("bonusPoints", "bonus_points", reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                13 -> {
                    bonusAchievements = nullableBonusAchievementsAdapter.fromJson(reader)
                }
                14 -> {
                    spinAndWinLastUsageTime_ =
                            nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.fromJson(reader)
                }
                15 -> {
                    isFacebookFriendsRetrieved = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isFacebookFriendsRetrieved",
                            "has_fb_friends", reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }
                16 -> {
                    isFacebookInfoStored = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isFacebookInfoStored", "has_real_fb_friends",
                            reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }
                17 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    error_transitioned_ = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and value of an unmatched key are consumed together, so the next
                    // hasNext call sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All parameters with defaults were present, so the primary constructor can be used.
        if (mask0 == 0xfffe6fff.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ProfileWithTokenType(
                    token = token ?: throw Util.missingProperty("token", "token", reader),
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    email = email,
                    firstName = firstName,
                    lastName = lastName,
                    gender_ = gender,
                    birthday_ = birthday,
                    facebookId = facebookId,
                    imageUrl = imageUrl,
                    username = username,
                    storeStr = storeStr ?: throw Util.missingProperty("storeStr", "store", reader),
                    currencyCode = currencyCode ?: throw Util.missingProperty("currencyCode",
                            "currency", reader),
                    bonusPoints = bonusPoints,
                    bonusAchievements = bonusAchievements,
                    spinAndWinLastUsageTime_ = spinAndWinLastUsageTime_,
                    isFacebookFriendsRetrieved = isFacebookFriendsRetrieved,
                    isFacebookInfoStored = isFacebookInfoStored
            ).apply {
                if (error_transitioned_) {
                    this.error = error
                }
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // This parameter list must match the defaults constructor: the 17 properties in
                // declaration order, then the Int mask, then the marker class. Any change to
                // ProfileWithTokenType's constructor needs the same change here.
                @Suppress("UNCHECKED_CAST")
                localConstructorRef = ProfileWithTokenType::class.java.getDeclaredConstructor(
                        TokenType::class.java, Long::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType,
                        ProfileType.BonusAchievements::class.java,
                        DateYYYYMMDDTHHMMSS_SSSZ::class.java, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorRef
            }
            // Required values are still checked for null here, because the mask covers only the
            // defaulted parameters. The trailing null fills the marker argument.
            return localConstructorRef!!.newInstance(
                    token ?: throw Util.missingProperty("token", "token", reader),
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
                    bonusAchievements, spinAndWinLastUsageTime_,
                    isFacebookFriendsRetrieved,
                    isFacebookInfoStored,
                    mask0,
                    null).apply {
                if (error_transitioned_) {
                    this.error = error
                }
            }
        }
    }

    /**
     * Writes all 18 keys in a fixed order. For a null property, Moshi omits the key unless the
     * writer has serializeNulls enabled.
     */
    override fun toJson(writer: JsonWriter, value_: ProfileWithTokenType?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("token")
        tokenTypeAdapter.toJson(writer, value_.token)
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
        nullableDateYYYYMMDDTHHMMSS_SSSZAdapter.toJson(writer, value_.spinAndWinLastUsageTime_)
        writer.name("has_fb_friends")
        booleanAdapter.toJson(writer, value_.isFacebookFriendsRetrieved)
        writer.name("has_real_fb_friends")
        booleanAdapter.toJson(writer, value_.isFacebookInfoStored)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)

        writer.endObject()
    }
}
