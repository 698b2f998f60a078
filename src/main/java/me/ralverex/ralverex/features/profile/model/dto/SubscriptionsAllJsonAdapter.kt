/*
 * Converts SubscriptionsAll to and from a JSON object by hand, one key per property. A single
 * JsonReader.Options table maps each key to an index. fromJson switches on that index to fill
 * local variables, then passes them positionally to the constructor. toJson writes every key in
 * the same fixed order. All 24 keys delegate to one shared PremiumSubscription adapter. The
 * options table, the when branches, the constructor argument list and the toJson sequence must all
 * list keys in one consistent order, because a mismatch would silently store a value under the
 * wrong property.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Needs a Moshi instance at construction only to look up the nested PremiumSubscription adapter.
 * The adapter keeps no per-call state, so one instance can serve many reads and writes.
 */
class SubscriptionsAllJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionsAll>() {
    /**
     * Position in this list is the index that selectName returns. For example,
     * "premium_full_annual" is at position 6 and therefore lands in branch 6 of fromJson. Adding a
     * key means appending it here and adding the matching branch with the same index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("premium",
            "premium_full",
            "premium_mp",
            "premium_mp_33_99",
            "premium_mp_36_99",
            "premium_full_mp",
            "premium_full_annual",
            "premium_full_semi_annual",
            "premium_full_upsale_annual",
            "premium_full_upsale_semi_annual",
            "premium_upsale_annual",
            "premium_upsale_semi_annual",
            "premium_month_trial",
            "premium_month_trial_3_days",
            "premium_month_trial_33_99",
            "premium_month_trial_36_99",
            "premium_annual",
            "premium_half_annual",
            "premium_half_annual_trial",
            "premium_half_annual_trial_3_days",
            "premium_lifetime",
            "premium_in_app",
            "premium_dd",
            "premium_wd")

    /**
     * Resolved once and reused for every one of the 24 keys, since they all share the same nested
     * type. The "premium" string is passed only as the property name that Moshi may use in error
     * messages. It is used for all keys, not just the first.
     */
    private val nullablePremiumSubscriptionAdapter:
            JsonAdapter<PremiumSubscription?> = moshi.adapter<PremiumSubscription?>(PremiumSubscription::class.java, emptySet(),
            "premium")

    /**
     * Each local variable starts null, so any key missing from the input reaches the constructor
     * as null. If a key appears twice, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): SubscriptionsAll {
        var premium: PremiumSubscription? = null
        var premiumFull: PremiumSubscription? = null
        var premiumWithDeduction: PremiumSubscription? = null
        var premiumWithDeduction33_99Price: PremiumSubscription? = null
        var premiumWithDeduction36_99Price: PremiumSubscription? = null
        var premiumFullWithDeduction: PremiumSubscription? = null
        var premiumFullAnnual: PremiumSubscription? = null
        var premiumFullSemiAnnual: PremiumSubscription? = null
        var premiumFullUpsaleAnnual: PremiumSubscription? = null
        var premiumFullUpsaleSemiAnnual: PremiumSubscription? = null
        var premiumUpsaleAnnual: PremiumSubscription? = null
        var premiumUpsaleSemiAnnual: PremiumSubscription? = null
        var premiumMonthTrial: PremiumSubscription? = null
        var premiumMonth3DaysTrial: PremiumSubscription? = null
        var premiumMonthTrial33_99Price: PremiumSubscription? = null
        var premiumMonthTrial36_99Price: PremiumSubscription? = null
        var premiumAnnual: PremiumSubscription? = null
        var premiumHalfAnnual: PremiumSubscription? = null
        var premiumHalfAnnualTrial: PremiumSubscription? = null
        var premiumHalfAnnual3DaysTrial: PremiumSubscription? = null
        var premiumLifetime: PremiumSubscription? = null
        var premiumInApp: PremiumSubscription? = null
        var premiumDd: PremiumSubscription? = null
        var premiumWd: PremiumSubscription? = null

        // Fails unless the next token is an object start. The loop then consumes name/value pairs
        // until hasNext reports the end of the object.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next name against the prepared options and returns its index,
            // or -1 when the name is not listed. The nested adapter then reads exactly one value,
            // so the reader stays aligned for the next name.
            when (reader.selectName(this.options)) {
                0 -> premium = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                1 -> premiumFull = this.nullablePremiumSubscriptionAdapter.fromJson(reader)

                2 -> premiumWithDeduction = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                3 -> premiumWithDeduction33_99Price = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                4 -> premiumWithDeduction36_99Price = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                5 -> premiumFullWithDeduction = this.nullablePremiumSubscriptionAdapter.fromJson(reader)

                6 -> premiumFullAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                7 -> premiumFullSemiAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                8 -> premiumFullUpsaleAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                9 -> premiumFullUpsaleSemiAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                10 -> premiumUpsaleAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                11 -> premiumUpsaleSemiAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)

                12 -> premiumMonthTrial = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                13 -> premiumMonth3DaysTrial = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                14 -> premiumMonthTrial33_99Price = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                15 -> premiumMonthTrial36_99Price = this.nullablePremiumSubscriptionAdapter.fromJson(reader)

                16 -> premiumAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                17 -> premiumHalfAnnual = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                18 -> premiumHalfAnnualTrial = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                19 -> premiumHalfAnnual3DaysTrial = this.nullablePremiumSubscriptionAdapter.fromJson(reader)

                20 -> premiumLifetime = this.nullablePremiumSubscriptionAdapter.fromJson(reader)

                21 -> premiumInApp = this.nullablePremiumSubscriptionAdapter.fromJson(reader)

                22 -> premiumDd = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                23 -> premiumWd = this.nullablePremiumSubscriptionAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are tolerated: their name and whole value, including any nested
                    // object or array, are skipped. Without these two calls the loop would fail on
                    // the next selectName.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so that a caller reading an enclosing structure continues
        // from the right position.
        reader.endObject()
        // Arguments are positional and all of one type, so this order must match the constructor
        // parameters of SubscriptionsAll exactly.
        return SubscriptionsAll(premium,
                premiumFull,

                premiumWithDeduction,
                premiumWithDeduction33_99Price,
                premiumWithDeduction36_99Price,
                premiumFullWithDeduction,

                premiumFullAnnual,
                premiumFullSemiAnnual,
                premiumFullUpsaleAnnual,
                premiumFullUpsaleSemiAnnual,
                premiumUpsaleAnnual,
                premiumUpsaleSemiAnnual,

                premiumMonthTrial,
                premiumMonth3DaysTrial,
                premiumMonthTrial33_99Price,
                premiumMonthTrial36_99Price,

                premiumAnnual,
                premiumHalfAnnual,
                premiumHalfAnnualTrial,
                premiumHalfAnnual3DaysTrial,

                premiumLifetime,

                premiumInApp,

                premiumDd,
                premiumWd)
    }

    /**
     * Writes all 24 keys in the same order as the options table. Each property value, including
     * null, is handed to the shared nested adapter.
     */
    override fun toJson(writer: JsonWriter, value_: SubscriptionsAll?) {
        // A null root object is rejected instead of being written as JSON null. Callers that need
        // nullable output must wrap this adapter with nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        // Each name call must be followed by exactly one value write, or JsonWriter throws on the
        // next name. This is why every property, null or not, goes through the nested adapter.
        writer.name("premium")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premium)

        writer.name("premium_full")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumFull)


        writer.name("premium_mp")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumWithDeduction)
        writer.name("premium_mp_33_99")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumWithDeduction33_99Price)
        writer.name("premium_mp_36_99")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumWithDeduction36_99Price)
        writer.name("premium_full_mp")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumFullWithDeduction)

        writer.name("premium_full_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumFullAnnual)
        writer.name("premium_full_semi_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumFullSemiAnnual)
        writer.name("premium_full_upsale_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumFullUpsaleAnnual)
        writer.name("premium_full_upsale_semi_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumFullUpsaleSemiAnnual)
        writer.name("premium_upsale_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumUpsaleAnnual)
        writer.name("premium_upsale_semi_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumUpsaleSemiAnnual)

        writer.name("premium_month_trial")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumMonthTrial)
        writer.name("premium_month_trial_3_days")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumMonth3DaysTrial)
        writer.name("premium_month_trial_33_99")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumMonthTrial33_99Price)
        writer.name("premium_month_trial_36_99")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumMonthTrial36_99Price)

        writer.name("premium_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumAnnual)
        writer.name("premium_half_annual")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumHalfAnnual)
        writer.name("premium_half_annual_trial")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumHalfAnnualTrial)
        writer.name("premium_half_annual_trial_3_days")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumHalfAnnual3DaysTrial)

        writer.name("premium_lifetime")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumLifetime)

        writer.name("premium_in_app")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumInApp)

        writer.name("premium_dd")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumDd)
        writer.name("premium_wd")
        this.nullablePremiumSubscriptionAdapter.toJson(writer, value_.premiumWd)
        writer.endObject()
    }

    /**
     * The capacity 38 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 16 for "SubscriptionsAll" and 1 for the closing parenthesis. The
     * builder therefore never needs to grow.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SubscriptionsAll").append(')')
    }
}
