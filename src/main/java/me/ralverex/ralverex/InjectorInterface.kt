package me.ralverex.ralverex

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi

import io.intercom.android.sdk.Intercom

import java.lang.reflect.Type

import kotlinx.coroutines.CoroutineScope

import me.ralverex.ralverex.features.birthdays.model.BirthdaysDatabaseModelInterface
import me.ralverex.ralverex.features.checkout.model.Cards
import me.ralverex.ralverex.features.checkout.model.Checkout
import me.ralverex.ralverex.features.checkout.model.DeliveryOptionsByMerchantsDatabaseModelInterface
import me.ralverex.ralverex.features.checkout.model.Stripe
import me.ralverex.ralverex.features.common.model.Acquisition
import me.ralverex.ralverex.features.common.model.Config
import me.ralverex.ralverex.features.common.model.ConfigDatabaseModelInterface
import me.ralverex.ralverex.features.common.model.Database
import me.ralverex.ralverex.features.common.model.DetectCountry
import me.ralverex.ralverex.features.common.model.DeviceToken
import me.ralverex.ralverex.features.common.model.Models
import me.ralverex.ralverex.features.common.model.NewFeatures
import me.ralverex.ralverex.features.common.model.Notifications
import me.ralverex.ralverex.features.common.model.OpenDatabaseModel
import me.ralverex.ralverex.features.common.model.PlayInstallReferrer
import me.ralverex.ralverex.features.common.model.dto.ABTest
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.dev.model.AnalyticsEvents
import me.ralverex.ralverex.features.events.AnalyticsEventsHandler
import me.ralverex.ralverex.features.keyboard.model.DictionaryDatabaseModelInterface
import me.ralverex.ralverex.features.profile.model.DeliveryAddress
import me.ralverex.ralverex.features.profile.model.EUCountriesDatabaseModelVersion6Interface
import me.ralverex.ralverex.features.profile.model.Facebook
import me.ralverex.ralverex.features.profile.model.Logout
import me.ralverex.ralverex.features.profile.model.NotificationsPermissionActivateRequest
import me.ralverex.ralverex.features.profile.model.Profile
import me.ralverex.ralverex.features.profile.model.ProfileDatabaseModelInterface
import me.ralverex.ralverex.features.profile.model.Subscriptions
import me.ralverex.ralverex.features.profile.model.Token
import me.ralverex.ralverex.features.profile.model.TokenDatabaseModelVersion1Interface
import me.ralverex.ralverex.features.profile.model.Verification
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.model.Cart
import me.ralverex.ralverex.features.shop.model.Categories
import me.ralverex.ralverex.features.shop.model.FlashSaleActivateRequest
import me.ralverex.ralverex.features.shop.model.InAppBilling
import me.ralverex.ralverex.features.shop.model.Lifestyle
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

/**
 * Contract for obtaining app-wide services, models, preferences and per-tag view-model values.
 */
interface InjectorInterface {
    /**
     * Values are stored under a tag and a key, and value may be null.
     */
    fun setViewModel(tag: String, key: String, value: Any?)
    /**
     * This returns Any?, so callers cast the result to the type they stored under this tag and
     * key.
     */
    fun getViewModel(tag: String, key: String): Any?
    fun removeViewModels(tag: String)
    /**
     * The scope is tied to the application rather than to any one screen.
     */
    fun getApplicationScope(): CoroutineScope
    /**
     * Every preference getter takes a nullable default and returns the same PreferenceInterface
     * type whatever the stored type.
     */
    fun getIntPreference(key: String, defaultValue: Int?): PreferenceInterface
    fun getLongPreference(key: String, defaultValue: Long?): PreferenceInterface
    fun getStringPreference(key: String, defaultValue: String?): PreferenceInterface
    fun getBooleanPreference(key: String, defaultValue: Boolean?): PreferenceInterface
    fun getEnumPreference(key: String, clazz: Class<*>, defaultValue: Enum<*>?): PreferenceInterface
    fun getObjectPreference(key: String, type: Type, defaultValue: Any?): PreferenceInterface
    /**
     * This overload adds preferenceFileName for preferences kept in a named file.
     */
    fun getObjectPreference(key: String, type: Type, defaultValue: Any?, preferenceFileName: String): PreferenceInterface
    /**
     * setCurrency takes a non-null Currency, whereas setStoreNullable accepts null.
     */
    fun setCurrency(currency: Currency)
    fun getCurrency(): Currency
    /**
     * Each nullable variant (currency, currency code, store) lets callers handle an unset value;
     * the plain forms declare non-null return types.
     */
    fun getCurrencyNullable(): Currency?
    fun getCurrencyCode(): String
    fun getCurrencyCodeNullable(): String?
    fun setStoreNullable(store: ProfileType.Store?)
    fun getStore(): ProfileType.Store
    fun getStoreNullable(): ProfileType.Store?
    fun getApplication(): App
    fun getApplicationContext(): Context
    fun getToken(): Token
    fun getUserUUID(): String
    fun isAuthorized(): Boolean
    fun getProfile(): Profile
    fun getWeeklyDropProducts(): WeeklyDropProducts
    fun getBirthdaysDatabaseModel(): BirthdaysDatabaseModelInterface
    fun getConfig(): Config
    fun getConfigDatabaseModel(): ConfigDatabaseModelInterface
    fun getDeliveryOptionsByMerchantsDatabaseModel(): DeliveryOptionsByMerchantsDatabaseModelInterface
    fun getDictionaryDatabaseModel(): DictionaryDatabaseModelInterface
    fun getEUCountriesDatabaseModelVersion6(): EUCountriesDatabaseModelVersion6Interface
    fun getProfileDatabaseModel(): ProfileDatabaseModelInterface
    fun getTokenDatabaseModelVersion1(): TokenDatabaseModelVersion1Interface
    fun getOpenDatabaseModel(): OpenDatabaseModel
    fun getDatabase(): Database
    fun getCrashlytics(): FirebaseCrashlytics
    fun getFirebaseAnalytics(): FirebaseAnalytics
    fun getWebClient(): WebClient
    fun getPlayInstallReferrer(): PlayInstallReferrer
    fun getInAppBilling(): InAppBilling
    fun getModels(): Models
    fun getIntercom(): Intercom
    fun getLogout(): Logout
    fun getMoshi(): Moshi
    fun getStorage(): Storage
    fun getDeviceToken(): DeviceToken
    fun getCheckout(): Checkout
    fun getCart(): Cart
    fun getCategories(): Categories
    fun getLifestyle(): Lifestyle
    fun getStripe(): Stripe
    fun getCards(): Cards
    fun getFacebook(): Facebook
    fun getDeliveryAddress(): DeliveryAddress
    fun getSubscriptions(): Subscriptions
    fun getFlashSaleActivateRequest(): FlashSaleActivateRequest
    fun getAnalytics(): Analytics
    fun getAnalyticsEvents(): AnalyticsEvents
    fun getAnalyticsEventsHandler(): AnalyticsEventsHandler
    fun getAbTest(): ABTest
    fun getVerification(): Verification
    fun getDetectCountry(): DetectCountry
    fun getNotifications(): Notifications
    fun getNotificationsPermissionActivateRequest(): NotificationsPermissionActivateRequest
    fun getNewFeatures(): NewFeatures
    fun getAcquisition(): Acquisition
}
