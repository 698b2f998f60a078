/*
 * Converts a ConfigResponse to and from a JSON object with Moshi. The constructor resolves one
 * delegate adapter per property type once, and every toJson and fromJson call reuses them; the
 * five Boolean properties share booleanAdapter. fromJson reads keys in any order into locals and
 * records in the bit mask mask0 which of the fourteen constructor keys appeared. It then calls the
 * constructor directly or, when some keys are missing, calls a reflective defaults constructor
 * cached in constructorRef. The error property is not a constructor argument and is assigned after
 * construction.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ConfigResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfigResponse>() {

    /**
     * The position of each name here is the index selectName returns and the branch fromJson
     * takes. For indices 0 to 13 it is also the mask0 bit that branch clears, so reordering names
     * means changing the when branches and masks together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ab",
            "bonus_points",
            "country",
            "suggested_store",
            "geo",
            "invite_friends",
            "sms",
            "wd_pushes",
            "show_dd_on_start",
            "is_address_autocomplete_enabled",
            "is_store_free_shipping_enabled",
            "store_free_shipping_premium_discount_usd",
            "is_lifestyle_enabled",
            "show_lifestyle_on_start",
            "error")

    /**
     * The last argument only labels the property in Moshi's lookup error messages; the same
     * pattern holds for each adapter field below.
     */
    private val abTestAdapter: JsonAdapter<ABTest> = moshi.adapter<ABTest>(ABTest::class.java,
            emptySet(), "abTest")

    private val bonusPointsAdapter: JsonAdapter<ConfigResponse.BonusPoints> =
            moshi.adapter<ConfigResponse.BonusPoints>(ConfigResponse.BonusPoints::class.java,
            emptySet(), "bonusPoints")

    /**
     * The nullable adapters feed properties whose JSON null is accepted and passed on as null,
     * while fromJson rejects null results from the other adapters.
     */
    private val nullableCountryAdapter: JsonAdapter<ConfigResponse.Country> =
            moshi.adapter<ConfigResponse.Country>(ConfigResponse.Country::class.java,
            emptySet(), "country")

    private val nullableSuggestedStoreAdapter: JsonAdapter<ConfigResponse.SuggestedStore> =
            moshi.adapter<ConfigResponse.SuggestedStore>(ConfigResponse.SuggestedStore::class.java,
            emptySet(), "suggestedStore")

    private val nullableGeoAdapter: JsonAdapter<Geo> = moshi.adapter<Geo>(Geo::class.java,
            emptySet(), "geo")

    private val inviteFriendsAdapter: JsonAdapter<ConfigResponse.InviteFriends> =
            moshi.adapter<ConfigResponse.InviteFriends>(ConfigResponse.InviteFriends::class.java,
            emptySet(), "inviteFriends")

    private val smsInviteAdapter: JsonAdapter<ConfigResponse.SmsInvite> =
            moshi.adapter<ConfigResponse.SmsInvite>(ConfigResponse.SmsInvite::class.java,
            emptySet(), "smsInvite")

    private val weeklyDropPushesAdapter: JsonAdapter<ConfigResponse.WeeklyDropPushes> =
            moshi.adapter<ConfigResponse.WeeklyDropPushes>(ConfigResponse.WeeklyDropPushes::class.java,
            emptySet(), "weeklyDropPushes")

    /**
     * Resolved for the primitive boolean type and shared by all five Boolean properties, so its
     * field name label matches only the first of them.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "isShowDropsOnStart")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
            moshi.adapter<BigDecimal>(BigDecimal::class.java, emptySet(),
            "storeFreeShippingPremiumDiscountUsd")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error> =
            moshi.adapter<BaseResponse.Error>(BaseResponse.Error::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<ConfigResponse>? = null

    /**
     * Writes every property under its JSON name in a fixed order, including the nullable country,
     * suggested_store, geo and error values. A null ConfigResponse itself is refused rather than
     * written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: ConfigResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ab")
        abTestAdapter.toJson(writer, value_.abTest)
        writer.name("bonus_points")
        bonusPointsAdapter.toJson(writer, value_.bonusPoints)
        writer.name("country")
        nullableCountryAdapter.toJson(writer, value_.country)
        writer.name("suggested_store")
        nullableSuggestedStoreAdapter.toJson(writer, value_.suggestedStore)
        writer.name("geo")
        nullableGeoAdapter.toJson(writer, value_.geo)
        writer.name("invite_friends")
        inviteFriendsAdapter.toJson(writer, value_.inviteFriends)
        writer.name("sms")
        smsInviteAdapter.toJson(writer, value_.smsInvite)
        writer.name("wd_pushes")
        weeklyDropPushesAdapter.toJson(writer, value_.weeklyDropPushes)
        writer.name("show_dd_on_start")
        booleanAdapter.toJson(writer, value_.isShowDropsOnStart)
        writer.name("is_address_autocomplete_enabled")
        booleanAdapter.toJson(writer, value_.isAddressAutoCompleteEnabled)
        writer.name("is_store_free_shipping_enabled")
        booleanAdapter.toJson(writer, value_.isStoreFreeShippingEnabled)
        writer.name("store_free_shipping_premium_discount_usd")
        bigDecimalAdapter.toJson(writer, value_.storeFreeShippingPremiumDiscountUsd)
        writer.name("is_lifestyle_enabled")
        booleanAdapter.toJson(writer, value_.isLifestyleEnabled)
        writer.name("show_lifestyle_on_start")
        booleanAdapter.toJson(writer, value_.isShowLifestyleOnStart)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ConfigResponse {
        // Object properties start at null and Booleans at false. On the reflective path these
        // placeholders still give primitive boolean parameters a non-null value, and mask0 decides
        // whether they are used.
        var abTest: ABTest? = null
        var bonusPoints: ConfigResponse.BonusPoints? = null
        var country: ConfigResponse.Country? = null
        var suggestedStore: ConfigResponse.SuggestedStore? = null
        var geo: Geo? = null
        var inviteFriends: ConfigResponse.InviteFriends? = null
        var smsInvite: ConfigResponse.SmsInvite? = null
        var weeklyDropPushes: ConfigResponse.WeeklyDropPushes? = null
        var isShowDropsOnStart: Boolean? = false
        var isAddressAutoCompleteEnabled: Boolean? = false
        var isStoreFreeShippingEnabled: Boolean? = false
        var storeFreeShippingPremiumDiscountUsd: BigDecimal? = null
        var isLifestyleEnabled: Boolean? = false
        var isShowLifestyleOnStart: Boolean? = false
        var error: BaseResponse.Error? = null
        // Separates an absent "error" key from one present with JSON null, since both leave error
        // as null.
        var error_IsSet = false
        reader.beginObject()
        // All 32 bits start set, and branch n clears bit n for n from 0 to 13, so a set bit marks
        // a constructor parameter whose key was not seen. A repeated key clears the same bit
        // again, and the last value read wins.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A required key present with JSON null throws unexpectedNull here; an absent
                    // required key is handled after the loop through mask0.
                    abTest = abTestAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("abTest", "ab", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    bonusPoints = bonusPointsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("bonusPoints", "bonus_points", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // JSON null is accepted here and still clears bit 2, so an explicit null
                    // reaches the constructor as null instead of being replaced by the default.
                    country = nullableCountryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    suggestedStore = nullableSuggestedStoreAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    geo = nullableGeoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    inviteFriends = inviteFriendsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("inviteFriends", "invite_friends", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    smsInvite = smsInviteAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("smsInvite", "sms", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    weeklyDropPushes = weeklyDropPushesAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("weeklyDropPushes", "wd_pushes", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    isShowDropsOnStart = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isShowDropsOnStart", "show_dd_on_start",
                                    reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    isAddressAutoCompleteEnabled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isAddressAutoCompleteEnabled",
                                    "is_address_autocomplete_enabled", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    isStoreFreeShippingEnabled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isStoreFreeShippingEnabled",
                                    "is_store_free_shipping_enabled", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    storeFreeShippingPremiumDiscountUsd = bigDecimalAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("storeFreeShippingPremiumDiscountUsd",
                                    "store_free_shipping_premium_discount_usd", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    isLifestyleEnabled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isLifestyleEnabled",
                                    "is_lifestyle_enabled", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    isShowLifestyleOnStart = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isShowLifestyleOnStart",
                                    "show_lifestyle_on_start", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    // error leaves mask0 alone and is tracked by error_IsSet instead, because it
                    // is assigned after construction.
                    error = nullableErrorAdapter.fromJson(reader)
                    error_IsSet = true
                }
            }
        }
        reader.endObject()
        @Suppress("LocalVariableName")
        val _result: ConfigResponse
        // 0xffffc000 is -1 with its low 14 bits cleared, which happens only when keys 0 through 13
        // all appeared. Each required value was then checked non-null as it was read, so the !!
        // assertions below cannot fail.
        if (mask0 == 0xffffc000.toInt()) {
            // All parameters are present in the original constructor order.
            _result = ConfigResponse(
                    abTest!!,
                    bonusPoints!!,
                    country,
                    suggestedStore,
                    geo,
                    inviteFriends!!,
                    smsInvite!!,
                    weeklyDropPushes!!,
                    isShowDropsOnStart!!,
                    isAddressAutoCompleteEnabled!!,
                    isStoreFreeShippingEnabled!!,
                    storeFreeShippingPremiumDiscountUsd!!,
                    isLifestyleEnabled!!,
                    isShowLifestyleOnStart!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ConfigResponse> = this.constructorRef ?:
                    ConfigResponse::class.java.getDeclaredConstructor(ABTest::class.java,
                    ConfigResponse.BonusPoints::class.java, ConfigResponse.Country::class.java,
                    ConfigResponse.SuggestedStore::class.java, Geo::class.java,
                    ConfigResponse.InviteFriends::class.java, ConfigResponse.SmsInvite::class.java,
                    ConfigResponse.WeeklyDropPushes::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    BigDecimal::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // mask0 tells the defaults constructor which parameters with default values should
            // take those defaults instead of the null or false placeholders passed here; the
            // trailing null fills the marker parameter. For example, a response lacking only "geo"
            // leaves mask0 at 0xffffc010, so only geo takes its default.
            _result = localConstructor.newInstance(
                    abTest,
                    bonusPoints,
                    country,
                    suggestedStore,
                    geo,
                    inviteFriends,
                    smsInvite,
                    weeklyDropPushes,
                    isShowDropsOnStart,
                    isAddressAutoCompleteEnabled,
                    isStoreFreeShippingEnabled,
                    storeFreeShippingPremiumDiscountUsd,
                    isLifestyleEnabled,
                    isShowLifestyleOnStart,
                    mask0,
                    null
            )
        }
        // Runs only when the key appeared, so an explicit JSON null overwrites the error the new
        // object starts with, while an absent key leaves it untouched.
        if (error_IsSet) {
            @Suppress("NAME_SHADOWING")
            val _result = _result.apply {
                this.error = error
            }
        }
        return _result
    }

    /**
     * Returns a fixed label naming the adapted type; 36 is only the initial buffer capacity.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ConfigResponse").append(')')
    }
}
