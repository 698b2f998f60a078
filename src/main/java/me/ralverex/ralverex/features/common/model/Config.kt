/*
 * Keeps the app's remote configuration in a persisted preference, seeds it with a default value,
 * and refreshes it from the network. requestConfig hands the response to ConfigRequestHandler.
 * That handler saves the body, then calls updateAnalyticsDimensions, then calls
 * setProfileStoreAndCurrencyIfRequired. All the read-only properties go through data, so they
 * always show the latest stored response. Store and currency are written to the injector, which
 * acts as shared state, and only when they are missing or the current currency is no longer
 * supported.
 */
package me.ralverex.ralverex.features.common.model

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import io.intercom.android.sdk.UserAttributes
import java.math.BigDecimal
import me.ralverex.ralverex.App.Companion.injector
import me.ralverex.ralverex.features.common.model.dto.ABTest
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.dto.Geo
import me.ralverex.ralverex.features.common.model.dto.GeoDefaultResponse
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.network.WebClient

class Config: RequestBase() {
    /**
     * Captures the companion's preference once, so this instance and ConfigRequestHandler read and
     * write the same object.
     */
    internal val configPreference: PreferenceInterface<ConfigResponse?> = Companion.configPreference
    
    init {
        // The upgrade runs before the null check, so the default is only written when no stored
        // value remains after it.
        ConfigUpgradePerformer.upgradeIfRequired()

        // Seeding keeps the cast in data from failing on a first launch.
        if (configPreference.get() == null) {
            configPreference.set(ConfigResponse.create())
        }
    }
    
    fun requestConfig() {
        startRequest {
            injector.webClient.requestConfig(false, ConfigRequestHandler(this, ConfigResponse::class.java))
        }
    }

    internal fun updateAnalyticsDimensions() {
        // The getter reads the preference each time, so a local copy keeps all three trackers on
        // one snapshot.
        val abTest = abTest
        val abSegment = abTest.segment.toString()
        val abTestId = abTest.abTestId
        // A variation is reported only with an id; with a null id, both values go out as null.
        val abTestVariation = if (abTestId == null) null else abTest.abTestVariation
        val abTestIdString = abTestId?.toString()
        val abTestVariationString = abTestVariation?.toString()

        injector.intercom.updateUser(
            UserAttributes.Builder().
                withCustomAttribute("segment", abSegment).
                withCustomAttribute("ab_id", abTestId).
                withCustomAttribute("ab_variation", abTestVariation).
                build())

        injector.firebaseAnalytics.setUserProperty("segment", abSegment)
        injector.firebaseAnalytics.setUserProperty("ab_id", abTestIdString)
        injector.firebaseAnalytics.setUserProperty("ab_variation", abTestVariationString)

        val userProfileBuilder = UserProfile.newBuilder()
        userProfileBuilder.apply(Attribute.customString("segment").withValue(abSegment))
        // AppMetrica gets explicit resets for absent values instead of nulls. For example, a null
        // id resets both ab_id and ab_variation.
        if (abTestIdString == null) {
            userProfileBuilder.apply(Attribute.customString("ab_id").withValueReset())
        } else {
            userProfileBuilder.apply(Attribute.customString("ab_id").withValue(abTestIdString))
        }
        if (abTestVariationString == null) {
            userProfileBuilder.apply(Attribute.customString("ab_variation").withValueReset())
        } else {
            userProfileBuilder.apply(Attribute.customString("ab_variation").withValue(abTestVariationString))
        }
        AppMetrica.reportUserProfile(userProfileBuilder.build())
    }

    fun setProfileStoreAndCurrencyIfRequired() {
        val geo = geo
        // Runs when the store is unset, the currency is unset, or the saved currency code is
        // absent from geo's supported set. Short-circuiting means injector.currency is only read
        // once currencyNullable is non-null.
        if (injector.storeNullable == null || injector.currencyNullable == null || !geo.supportedCurrenciesSet.contains(injector.currency.code)) {
            val countryCodeBySim = injector.detectCountry.countryCodeBySim
            val countryCodeByLocale = injector.detectCountry.countryCodeByLocale
            // Store priority is: SIM country if supported, then the server's suggested store, then
            // the locale country if supported, then WW. For example, SIM "DE" unsupported, no
            // suggested store, and locale "FR" supported gives getStore("FR").
            if (injector.storeNullable == null) {
                if (countryCodeBySim != null && geo.supportedCountriesSet.contains(countryCodeBySim)) {
                    injector.storeNullable = WebClient.Companion.getStore(countryCodeBySim)
                } else {
                    val suggestedStore = data.suggestedStore
                    // The suggested store is used without checking it against
                    // supportedCountriesSet.
                    if (suggestedStore != null && suggestedStore.store != null) {
                        injector.storeNullable = WebClient.Companion.getStore(suggestedStore.store)
                    } else if (countryCodeByLocale != null && geo.supportedCountriesSet.contains(countryCodeByLocale)) {
                        injector.storeNullable = WebClient.Companion.getStore(countryCodeByLocale)
                    } else {
                        injector.storeNullable = ProfileType.Store.WW
                    }
                }
            }
            // Currency is chosen independently of the store, in the same priority order.
            if (injector.currencyNullable == null || !geo.supportedCurrenciesSet.contains(injector.currency.code)) {
                var currency: Currency? = null
                val countryBySim = if (countryCodeBySim == null) null else geo.getCountryByCode(countryCodeBySim)
                if (countryBySim == null) {
                    currency = null
                } else if (geo.supportedCurrenciesSet.contains(countryBySim.currencyCode)) {
                    currency = geo.getCurrencyByCode(countryBySim.currencyCode)
                }
                val suggestedStore = data.suggestedStore
                if (currency == null && suggestedStore != null) {
                    // The suggested currency code is only looked up in geo, not checked against
                    // the supported set, so an unknown code leaves currency null.
                    if (suggestedStore.currencyCode != null) {
                        currency = geo.getCurrencyByCode(suggestedStore.currencyCode)
                    }
                }
                if (currency == null && countryCodeByLocale != null) {
                    val country = geo.getCountryByCode(countryCodeByLocale)
                    if (country != null && geo.supportedCurrenciesSet.contains(country.currencyCode)) {
                        currency = geo.getCurrencyByCode(country.currencyCode)
                    }
                }
                if (currency == null) {
                    // The !! requires geo to contain USD, whether it comes from the server or from
                    // GeoDefaultResponse.
                    injector.currency = geo.getCurrencyByCode("USD")!!
                } else {
                    injector.currency = currency
                }
            }
            // Shows the resolved store and currency next to every input that fed the choice. It
            // only appears when the outer branch ran.
            Toast.showToastDebug("""
                                COUNTRY = ${injector.store.name}
                                CURRENCY = ${injector.currencyCode}
                                countryCodeSim = $countryCodeBySim
                                countryCodeLocale = $countryCodeByLocale
                                suggestedStore = ${data.suggestedStore?.store}
                                suggestedCurrency = ${data.suggestedStore?.currencyCode}
                                countryCode = ${data.country?.code}
                                countryPhoneCode = ${data.country?.countryPhoneCode}
                                """.trimIndent())
        }
    }

    val abTest: ABTest get() = data.abTest

    val bonusPoints: ConfigResponse.BonusPoints get() = data.bonusPoints

    /**
     * Falls back to GeoDefaultResponse.geo when the stored config carries no geo.
     */
    val geo: Geo get() = data.geo ?: GeoDefaultResponse.geo

    val country: ConfigResponse.Country? get() = data.country

    val inviteFriends: ConfigResponse.InviteFriends get() = data.inviteFriends

    val smsInvite: ConfigResponse.SmsInvite get() = data.smsInvite

    val isWeeklyDropCustomNotificationEnabled: Boolean get() = data.weeklyDropPushes.isWeeklyDropCustomNotificationEnabled

    val isFacebookConnectEnabled: Boolean get() = false

    val isFacebookFriendsInvitesAllowed: Boolean get() = false

    val isFacebookFriendsInvitesPaused: Boolean get() = false

    val isShowLifestyleAtLaunchActive: Boolean get() = data.isShowLifestyleOnStart

    val isLifestyleEnabled: Boolean get() = false

    val isShowStoreAtLaunchActive: Boolean get() = false

    val isAddressAutoCompleteEnabled: Boolean get() = data.isAddressAutoCompleteEnabled

    val isStoreFreeShippingEnabled: Boolean get() = data.isStoreFreeShippingEnabled

    val storeFreeShippingPremiumDiscountUsd: BigDecimal get() = data.storeFreeShippingPremiumDiscountUsd

    /**
     * Casts the stored value to a non-null type. This relies on init having seeded the preference.
     */
    private val data: ConfigResponse get() = configPreference.get() as ConfigResponse
    
    /**
     * The getter asks the injector for the preference on every access. Callers holding a
     * reference, like the field above, keep a single instance.
     */
    companion object {
        @JvmStatic
        val configPreference: PreferenceInterface<ConfigResponse?> get() = injector.getObjectPreference("config", ConfigResponse::class.java, null, "me.ralverex.ralverex.config")
    }
}
