/*
 * Performs a one-time migration of the legacy "userCountry" enum preference into the store and
 * currency preferences. It does nothing once a store is set or when no legacy value exists. All
 * writes, including clearing the legacy value, happen in one transaction, so the migration never
 * runs again. For example, a stored US becomes store US with currency USD "$".
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.profile.model.dto.ProfileType

object ProfileCountryToStoreUpgradePerformer {
    private enum class Country {
        UK,
        US,
        EU,
        CA,
        NZ,
        AU,
        WW
    }

    // Migrates the legacy country preference to the store and currency preferences
    @JvmStatic
    fun upgradeIfRequired(userStorePreference: PreferenceInterface<ProfileType.Store?>, userCurrencyPreference: PreferenceInterface<Currency?>) {
        // A store that is already set means the migration either finished or was never needed, so
        // the legacy preference is left untouched.
        if (userStorePreference.get() == null) {
            // The null default makes a missing key read as null, which skips the migration below.
            val enumPreference = App.injector.getEnumPreference("userCountry", Country::class.java, null)

            if (enumPreference.get() != null) {
                Transaction.transaction {
                    // EU, CA, NZ and AU all map to the WW store, and only the currency keeps them
                    // apart. WW maps to the WW store and leaves the currency unset.
                    when (enumPreference.get()) {
                        Country.UK -> {
                            put(userStorePreference, ProfileType.Store.UK)
                            put(userCurrencyPreference, Currency("GBP", "Pound sterling", "£"))
                        }
                        Country.US -> {
                            put(userStorePreference, ProfileType.Store.US)
                            put(userCurrencyPreference, Currency("USD", "United States dollar", "$"))
                        }
                        Country.EU -> {
                            put(userStorePreference, ProfileType.Store.WW)
                            put(userCurrencyPreference, Currency("EUR", "Euro", "€"))
                        }
                        Country.CA -> {
                            put(userStorePreference, ProfileType.Store.WW)
                            put(userCurrencyPreference, Currency("CAD", "Canadian dollar", "$"))
                        }
                        Country.NZ -> {
                            put(userStorePreference, ProfileType.Store.WW)
                            put(userCurrencyPreference, Currency("NZD", "New Zealand dollar", "$"))
                        }
                        Country.AU -> {
                            put(userStorePreference, ProfileType.Store.WW)
                            put(userCurrencyPreference, Currency("AUD", "Australian dollar", "$"))
                        }
                        Country.WW -> {
                            put(userStorePreference, ProfileType.Store.WW)
                        }
                        else -> throw RuntimeException("not possible")
                    }
                    // The legacy value is cleared in the same transaction as the new values, so it
                    // is removed only together with them.
                    put(enumPreference, null)
                }
            }
        }
    }
}
