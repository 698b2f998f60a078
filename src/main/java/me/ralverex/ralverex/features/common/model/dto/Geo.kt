/*
 * Holds country and currency lists with sets of supported codes, and derives sorted views holding
 * only the supported entries. The two lazy lists are built on first access and then reused.
 * findSupportedCurrencies scans the sorted currency list, matching query tokens against each
 * currency's searchTokens. The companion keeps a fixed list of US states, a lookup over it, and
 * the shared tokenizer that splits text at anything other than lowercase letters and digits.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.google.common.base.Splitter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls
import java.util.regex.Pattern

@JsonClass(generateAdapter = true)
class Geo (
        @CollectionWithoutNulls val countries: List<Country>,
        @CollectionWithoutNulls val currencies: List<Currency>,
        @Json(name = "supported_countries") @CollectionWithoutNulls val supportedCountriesSet: Set<String>,
        @Json(name = "supported_currencies") @CollectionWithoutNulls val supportedCurrenciesSet: Set<String>
) {

    /**
     * Computed once on first read, without locking. Keeps countries whose code is in
     * supportedCountriesSet and orders them by name with String.compareTo, which compares by
     * character code, so the order is case-sensitive.
     */
    val supportedCountriesSortedByName by lazy(LazyThreadSafetyMode.NONE) {
        countries.asSequence()
                .filter { supportedCountriesSet.contains(it.code) }
                .sortedWith(countryByNameComparator)
                .toList()
    }

    /**
     * Uses the same filtering for currencies, ordered by code; findSupportedCurrencies walks this
     * list, so its results also come out in code order.
     */
    val supportedCurrenciesSortedByCode by lazy(LazyThreadSafetyMode.NONE) {
        currencies.asSequence()
                .filter { supportedCurrenciesSet.contains(it.code) }
                .sortedWith(currencyByCodeComparator)
                .toList()
    }

    fun findSupportedCurrencies(search: String): List<Currency> {
        val result = mutableListOf<Currency>()
        // The query is lowercased first because the tokenizer treats only lowercase letters and
        // digits as token characters; a blank query yields no tokens, so every supported currency
        // matches.
        val searchTokens = tokenizer.splitToList(search.trim().lowercase())
        nextCurrency@ for (currency in supportedCurrenciesSortedByCode) {
            // Search tokens must match the currency tokens in order
            var currencyTokenIndex = -1
            var foundTokensCount = 0
            for (searchToken in searchTokens) {
                // Before the first match, unmatching currency tokens are skipped; after it, each
                // further search token must be a prefix of the very next currency token. For
                // tokens [us, dollar], the query dol matches at index 1, us dol matches 0 then 1,
                // and us sw fails because dollar does not start with sw.
                while (true) {
                    currencyTokenIndex++
                    if (currencyTokenIndex >= currency.searchTokens.size) {
                        // Running out of currency tokens before every search token has matched
                        // rejects this currency.
                        continue@nextCurrency
                    }
                    if (currency.searchTokens[currencyTokenIndex].startsWith(searchToken)) {
                        foundTokensCount++
                        break
                    } else if (foundTokensCount > 0) {
                        continue@nextCurrency
                    }
                }
            }
            // Reached only after every search token found its match in order.
            result.add(currency)
        }
        return result
    }

    /**
     * A null code returns null without searching; the search covers all countries, not only
     * supported ones, and returns the first match.
     */
    fun getCountryByCode(code: String?) = code?.let { countries.find { code == it.code } }

    /**
     * Also searches the full currency list, so a code outside supportedCurrenciesSet still
     * resolves.
     */
    fun getCurrencyByCode(currencyCode: String) = currencies.find { currencyCode == it.code }

    companion object {
        private val countryByNameComparator = Comparator<Country> { country, anotherCountry ->
            country.name.compareTo(anotherCountry.name)
        }

        private val currencyByCodeComparator = Comparator<Currency> { currency, anotherCurrency ->
            currency.code.compareTo(anotherCurrency.code)
        }

        /**
         * Built once on first access and shared by all Geo instances; it holds 51 entries, the
         * states plus District of Columbia, in alphabetical order.
         */
        val statesUS by lazy(LazyThreadSafetyMode.NONE) {
            listOf(
            State("Alabama (AL)", "Alabama"),
            State("Alaska (AK)", "Alaska"),
            State("Arizona (AZ)", "Arizona"),

            State("Arkansas (AR)", "Arkansas"),
            State("California (CA)", "California"),
            State("Colorado (CO)", "Colorado"),
            State("Connecticut (CT)", "Connecticut"),
            State("Delaware (DE)", "Delaware"),
            State("District of Columbia (DC)", "District of Columbia"),
            State("Florida (FL)", "Florida"),
            State("Georgia (GA)", "Georgia"),
            State("Hawaii (HI)", "Hawaii"),

            State("Idaho (ID)", "Idaho"),
            State("Illinois (IL)", "Illinois"),
            State("Indiana (IN)", "Indiana"),
            State("Iowa (IA)", "Iowa"),
            State("Kansas (KS)", "Kansas"),
            State("Kentucky (KY)", "Kentucky"),
            State("Louisiana (LA)", "Louisiana"),
            State("Maine (ME)", "Maine"),

            State("Maryland (MD)", "Maryland"),
            State("Massachusetts (MA)", "Massachusetts"),
            State("Michigan (MI)", "Michigan"),
            State("Minnesota (MN)", "Minnesota"),
            State("Mississippi (MS)", "Mississippi"),
            State("Missouri (MO)", "Missouri"),
            State("Montana (MT)", "Montana"),

            State("Nebraska (NE)", "Nebraska"),
            State("Nevada (NV)", "Nevada"),
            State("New Hampshire (NH)", "New Hampshire"),
            State("New Jersey (NJ)", "New Jersey"),
            State("New Mexico (NM)", "New Mexico"),
            State("New York (NY)", "New York"),
            State("North Carolina (NC)", "North Carolina"),

            State("North Dakota (ND)", "North Dakota"),
            State("Ohio (OH)", "Ohio"),
            State("Oklahoma (OK)", "Oklahoma"),
            State("Oregon (OR)", "Oregon"),
            State("Pennsylvania (PA)", "Pennsylvania"),
            State("Rhode Island (RI)", "Rhode Island"),
            State("South Carolina (SC)", "South Carolina"),

            State("South Dakota (SD)", "South Dakota"),
            State("Tennessee (TN)", "Tennessee"),
            State("Texas (TX)", "Texas"),
            State("Utah (UT)", "Utah"),
            State("Vermont (VT)", "Vermont"),
            State("Virginia (VA)", "Virginia"),
            State("Washington (WA)", "Washington"),

            State("West Virginia (WV)", "West Virginia"),
            State("Wisconsin (WI)", "Wisconsin"),
            State("Wyoming (WY)", "Wyoming")
            )
        }

        /**
         * Matches the code against each entry's state field by exact, case-sensitive equality, and
         * returns null for a null or unknown code.
         */
        fun getStateUS(code: String?) = code?.let { statesUS.find { code == it.state } }

        /**
         * Any character that is neither a lowercase letter nor a digit acts as a separator; for
         * example, us-dollar 2 splits into [us, dollar, 2].
         */
        private val PATTERN_NOT_CHARACTERS_AND_NOT_DIGITS = Pattern.compile("[^\\p{javaLowerCase}\\d]")
        /**
         * Exposed as a static field for Java callers; omitEmptyStrings drops the empty pieces left
         * by leading, trailing or repeated separators.
         */
        @JvmField
        val tokenizer = Splitter.on(PATTERN_NOT_CHARACTERS_AND_NOT_DIGITS).omitEmptyStrings()
    }
}
