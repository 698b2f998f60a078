/*
 * Supplies the app's shared services and stored settings by overriding BaseInjector's factory
 * methods. Database models, the database, Firebase clients, the web client, billing, Stripe and
 * the install referrer are each requested through the inherited get, with a creator lambda that
 * builds the object, and the result is cast to the declared return type. Preference getters skip
 * get and build a fresh preference wrapper on every call. The application and its context both
 * come from App.getInstance(), so the creators that need a context rely on App being set up first.
 */
package me.ralverex.ralverex

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.intercom.android.sdk.Intercom

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import me.ralverex.ralverex.features.birthdays.model.BirthdaysDatabaseModel
import me.ralverex.ralverex.features.birthdays.model.BirthdaysDatabaseModelInterface
import me.ralverex.ralverex.features.checkout.model.DeliveryOptionsByMerchantsDatabaseModel
import me.ralverex.ralverex.features.checkout.model.DeliveryOptionsByMerchantsDatabaseModelInterface
import me.ralverex.ralverex.features.checkout.model.Stripe
import me.ralverex.ralverex.features.common.model.ConfigDatabaseModel
import me.ralverex.ralverex.features.common.model.ConfigDatabaseModelInterface
import me.ralverex.ralverex.features.common.model.Database
import me.ralverex.ralverex.features.common.model.OpenDatabaseModel
import me.ralverex.ralverex.features.common.model.PlayInstallReferrer
import me.ralverex.ralverex.features.common.model.preferences.BoolPreference
import me.ralverex.ralverex.features.common.model.preferences.EnumPreferenceNullable
import me.ralverex.ralverex.features.common.model.preferences.IntPreference
import me.ralverex.ralverex.features.common.model.preferences.LongPreference
import me.ralverex.ralverex.features.common.model.preferences.ObjectPreference
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.StringPreference
import me.ralverex.ralverex.features.keyboard.model.DictionaryDatabaseModel
import me.ralverex.ralverex.features.keyboard.model.DictionaryDatabaseModelInterface
import me.ralverex.ralverex.features.profile.model.EUCountriesDatabaseModelVersion6
import me.ralverex.ralverex.features.profile.model.EUCountriesDatabaseModelVersion6Interface
import me.ralverex.ralverex.features.profile.model.ProfileDatabaseModel
import me.ralverex.ralverex.features.profile.model.ProfileDatabaseModelInterface
import me.ralverex.ralverex.features.profile.model.TokenDatabaseModelVersion1
import me.ralverex.ralverex.features.profile.model.TokenDatabaseModelVersion1Interface
import me.ralverex.ralverex.features.shop.model.InAppBilling
import me.ralverex.ralverex.network.WebClient

/**
 * Every getter casts an untyped result to an interface or generic type; generic arguments are
 * erased at runtime, so those casts cannot be checked and the warnings are silenced for the whole
 * class.
 */
@Suppress("UNCHECKED_CAST")
class Injector: BaseInjector() {
    override fun getApplication(): App {
        return App.getInstance()
    }
    /**
     * Returns the same App object as getApplication, typed as Context; the database, analytics and
     * web client creators call this.
     */
    override fun getApplicationContext(): Context {
        return App.getInstance()
    }
    override fun getApplicationScope(): CoroutineScope {
        // Unlike the model getters, this passes an explicit key along with the creator.
        // SupervisorJob keeps one failing child coroutine from cancelling its siblings, and
        // Dispatchers.Main runs launched work on the main thread unless a coroutine switches
        // dispatcher.
        return get("applicationScope") {
            CoroutineScope(SupervisorJob() + Dispatchers.Main)
        } as CoroutineScope
    }

    /**
     * A new IntPreference is constructed on each call; nothing is kept here, so two calls with the
     * same key give two distinct objects.
     */
    override fun getIntPreference(key: String, defaultValue: Int?): PreferenceInterface<Int?> {
        return IntPreference(key = key, defaultValue = defaultValue) as PreferenceInterface<Int?>
    }

    /**
     * With a default the value is never null.
     */
    fun getIntPreference(key: String, defaultValue: Int): PreferenceInterface<Int> {
        // This overload is not an override; Kotlin picks it when the default is a plain Int, e.g.
        // getIntPreference("k", 0) resolves here and returns PreferenceInterface<Int>, while
        // getIntPreference("k", null) resolves to the nullable override above.
        return IntPreference(key = key, defaultValue = defaultValue) as PreferenceInterface<Int>
    }

    override fun getLongPreference(key: String, defaultValue: Long?): PreferenceInterface<Long?> {
        return LongPreference(key = key, defaultValue = defaultValue) as PreferenceInterface<Long?>
    }

    /**
     * Same overload split as for Int: a non-null Long default selects this method, and a null
     * default selects the nullable override.
     */
    fun getLongPreference(key: String, defaultValue: Long): PreferenceInterface<Long> {
        return LongPreference(key = key, defaultValue = defaultValue) as PreferenceInterface<Long>
    }

    override fun getStringPreference(key: String, defaultValue: String?): PreferenceInterface<String?> {
        // Only a nullable form exists for strings, and StringPreference takes its default through
        // a parameter named default rather than defaultValue.
        return StringPreference(key = key, default = defaultValue) as PreferenceInterface<String?>
    }

    override fun getBooleanPreference(key: String, defaultValue: Boolean?): PreferenceInterface<Boolean?> {
        return BoolPreference(key = key, defaultValue = defaultValue) as PreferenceInterface<Boolean?>
    }

    /**
     * A literal true or false selects this non-null overload; passing a Boolean? variable selects
     * the nullable override.
     */
    fun getBooleanPreference(key: String, defaultValue: Boolean): PreferenceInterface<Boolean> {
        return BoolPreference(key = key, defaultValue = defaultValue) as PreferenceInterface<Boolean>
    }

    override fun <T : Enum<T>> getEnumPreference(key: String, clazz: Class<T>, defaultValue: T?): PreferenceInterface<T?> {
        // The Class object is forwarded with the key because the type parameter T alone is erased
        // at runtime.
        return EnumPreferenceNullable(key = key, clazz = clazz, defaultValue = defaultValue) as PreferenceInterface<T?>
    }

    override fun <T> getObjectPreference(key: String, type: Class<T>, defaultValue: T?): PreferenceInterface<T?> {
        return ObjectPreference(key = key, type = type, defaultValue = defaultValue) as PreferenceInterface<T?>
    }

    override fun <T> getObjectPreference(key: String, type: Class<T>, defaultValue: T?, preferenceFileName: String): PreferenceInterface<T?> {
        // Forwards preferenceFileName to ObjectPreference; the three-argument overload above omits
        // it and leaves ObjectPreference's own default in place.
        return ObjectPreference(key = key, type = type, defaultValue = defaultValue, preferenceFileName = preferenceFileName) as PreferenceInterface<T?>
    }

    // Models
    override fun getBirthdaysDatabaseModel(): BirthdaysDatabaseModelInterface {
        // Model getters pass only a creator lambda, with no key, unlike getApplicationScope.
        return get(creator = { BirthdaysDatabaseModel() }) as BirthdaysDatabaseModelInterface
    }
    override fun getConfigDatabaseModel(): ConfigDatabaseModelInterface {
        return get(creator = { ConfigDatabaseModel() }) as ConfigDatabaseModelInterface
    }
    override fun getDeliveryOptionsByMerchantsDatabaseModel(): DeliveryOptionsByMerchantsDatabaseModelInterface {
        return get(creator = { DeliveryOptionsByMerchantsDatabaseModel() }) as DeliveryOptionsByMerchantsDatabaseModelInterface
    }
    override fun getDictionaryDatabaseModel(): DictionaryDatabaseModelInterface {
        return get(creator = { DictionaryDatabaseModel() }) as DictionaryDatabaseModelInterface
    }
    override fun getEUCountriesDatabaseModelVersion6(): EUCountriesDatabaseModelVersion6Interface {
        return get(creator = { EUCountriesDatabaseModelVersion6() }) as EUCountriesDatabaseModelVersion6Interface
    }
    override fun getProfileDatabaseModel(): ProfileDatabaseModelInterface {
        return get(creator = { ProfileDatabaseModel() }) as ProfileDatabaseModelInterface
    }
    override fun getTokenDatabaseModelVersion1(): TokenDatabaseModelVersion1Interface {
        return get(creator = { TokenDatabaseModelVersion1() }) as TokenDatabaseModelVersion1Interface
    }
    override fun getOpenDatabaseModel(): OpenDatabaseModel {
        return get(creator = { OpenDatabaseModel() }) as OpenDatabaseModel
    }
    override fun getDatabase(): Database {
        // getApplicationContext is called inside the lambda, so the context is read only when get
        // runs the creator.
        return get(creator = { Database(getApplicationContext()) }) as Database
    }

    override fun getCrashlytics(): FirebaseCrashlytics {
        // Crashlytics' getInstance takes no context, unlike the analytics creator below.
        return get(creator = { FirebaseCrashlytics.getInstance() }) as FirebaseCrashlytics
    }
    override fun getFirebaseAnalytics(): FirebaseAnalytics {
        return get(creator = { FirebaseAnalytics.getInstance(getApplicationContext()) }) as FirebaseAnalytics
    }
    override fun getWebClient(): WebClient {
        return get(creator = { WebClient(getApplicationContext()) }) as WebClient
    }
    override fun getPlayInstallReferrer(): PlayInstallReferrer {
        return get(creator = { PlayInstallReferrer() }) as PlayInstallReferrer
    }
    override fun getInAppBilling(): InAppBilling = get(creator = { InAppBilling() }) as InAppBilling
    override fun getStripe(): Stripe = get(creator = { Stripe() }) as Stripe
    /**
     * Intercom does not go through get; Intercom.client() is called anew on every request.
     */
    override fun getIntercom(): Intercom = Intercom.client()

    /**
     * The empty companion object lets extension members be declared on Injector.Companion and
     * called as Injector.name().
     */
    companion object
}
