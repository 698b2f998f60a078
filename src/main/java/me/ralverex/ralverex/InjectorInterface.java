/*
 * Declares everything app code asks the injector for: models and services through typed getters,
 * preferences by key with a default, the chosen store and currency in strict and nullable forms,
 * the signed-in state and install id, and short-lived view-model values grouped by tag. The strict
 * getters are for code that runs once a value is known; the nullable ones let earlier code see
 * that it is still unset. BaseInjector implements the cached models, store, currency, session and
 * view-model parts, and its concrete subclass supplies the rest.
 */
package me.ralverex.ralverex;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.moshi.Moshi;

import io.intercom.android.sdk.Intercom;

import kotlinx.coroutines.CoroutineScope;

import me.ralverex.ralverex.features.birthdays.model.BirthdaysDatabaseModelInterface;
import me.ralverex.ralverex.features.checkout.model.Cards;
import me.ralverex.ralverex.features.checkout.model.Checkout;
import me.ralverex.ralverex.features.checkout.model.DeliveryOptionsByMerchantsDatabaseModelInterface;
import me.ralverex.ralverex.features.checkout.model.Stripe;
import me.ralverex.ralverex.features.common.model.Acquisition;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.model.ConfigDatabaseModelInterface;
import me.ralverex.ralverex.features.common.model.Database;
import me.ralverex.ralverex.features.common.model.DetectCountry;
import me.ralverex.ralverex.features.common.model.DeviceToken;
import me.ralverex.ralverex.features.common.model.Models;
import me.ralverex.ralverex.features.common.model.NewFeatures;
import me.ralverex.ralverex.features.common.model.Notifications;
import me.ralverex.ralverex.features.common.model.OpenDatabaseModel;
import me.ralverex.ralverex.features.common.model.PlayInstallReferrer;
import me.ralverex.ralverex.features.common.model.dto.ABTest;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface;
import me.ralverex.ralverex.features.dev.model.AnalyticsEvents;
import me.ralverex.ralverex.features.events.AnalyticsEventsHandler;
import me.ralverex.ralverex.features.keyboard.model.DictionaryDatabaseModelInterface;
import me.ralverex.ralverex.features.profile.model.DeliveryAddress;
import me.ralverex.ralverex.features.profile.model.EUCountriesDatabaseModelVersion6Interface;
import me.ralverex.ralverex.features.profile.model.Facebook;
import me.ralverex.ralverex.features.profile.model.Logout;
import me.ralverex.ralverex.features.profile.model.NotificationsPermissionActivateRequest;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.profile.model.ProfileDatabaseModelInterface;
import me.ralverex.ralverex.features.profile.model.Subscriptions;
import me.ralverex.ralverex.features.profile.model.Token;
import me.ralverex.ralverex.features.profile.model.TokenDatabaseModelVersion1Interface;
import me.ralverex.ralverex.features.profile.model.Verification;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;
import me.ralverex.ralverex.features.shop.model.Cart;
import me.ralverex.ralverex.features.shop.model.Categories;
import me.ralverex.ralverex.features.shop.model.FlashSaleActivateRequest;
import me.ralverex.ralverex.features.shop.model.InAppBilling;
import me.ralverex.ralverex.features.shop.model.Lifestyle;
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts;
import me.ralverex.ralverex.network.WebClient;
import me.ralverex.ralverex.utils.Analytics;

/**
 * Contract for obtaining app-wide services, models, preferences and per-tag view-model values.
 */
public interface InjectorInterface {
    /**
     * Values are stored under a tag and a key, and value may be null.
     */
    void setViewModel(String tag, String key, Object value);
    /**
     * This returns Any?, so callers cast the result to the type they stored under this tag and
     * key.
     */
    Object getViewModel(String tag, String key);
    /**
     * Drops every key under the tag at once; BaseInjector treats an unknown tag as a no-op.
     */
    void removeViewModels(String tag);
    /**
     * The scope is tied to the application rather than to any one screen.
     */
    CoroutineScope getApplicationScope();
    /**
     * Every preference getter takes a nullable default and returns the same PreferenceInterface
     * type whatever the stored type.
     */
    PreferenceInterface<Integer> getIntPreference(String key, @Nullable Integer defaultValue);
    PreferenceInterface<Long> getLongPreference(String key, @Nullable Long defaultValue);
    /**
     * BaseInjector keeps the install id under the key "userUUID" through this getter, with a null
     * default.
     */
    PreferenceInterface<String> getStringPreference(String key, @Nullable String defaultValue);
    PreferenceInterface<Boolean> getBooleanPreference(String key, @Nullable Boolean defaultValue);
    <T extends Enum<T>> PreferenceInterface<T> getEnumPreference(String key, Class<T> clazz, T defaultValue);
    <T> PreferenceInterface<T> getObjectPreference(String key, Class<T> type, T defaultValue);
    /**
     * This overload adds preferenceFileName for preferences kept in a named file.
     */
    <T> PreferenceInterface<T> getObjectPreference(String key, Class<T> type, T defaultValue, String preferenceFileName);
    /**
     * setCurrency takes a non-null Currency, whereas setStoreNullable accepts null.
     */
    void setCurrency(Currency currency);
    /**
     * BaseInjector throws NullPointerException here while no currency is stored.
     */
    Currency getCurrency();
    /**
     * Each nullable variant (currency, currency code, store) lets callers handle an unset value;
     * the plain forms declare non-null return types.
     */
    Currency getCurrencyNullable();
    /**
     * Built on getCurrency, so it fails the same way when no currency is set;
     * getCurrencyCodeNullable returns null instead.
     */
    String getCurrencyCode();
    String getCurrencyCodeNullable();
    void setStoreNullable(ProfileType.Store store);
    /**
     * BaseInjector throws NullPointerException with "store is not set yet" when no store is
     * stored.
     */
    ProfileType.Store getStore();
    ProfileType.Store getStoreNullable();
    App getApplication();
    /**
     * Stripe builds its Stripe client from this context once the publishable key arrives.
     */
    Context getApplicationContext();
    Token getToken();
    /**
     * Made on the first call and kept in the "userUUID" preference, so later calls return the same
     * id.
     */
    String getUserUUID();
    /**
     * Answers from the stored token preferences without creating Token.
     */
    boolean isAuthorized();
    Profile getProfile();
    WeeklyDropProducts getWeeklyDropProducts();
    /**
     * The database-model getters return interfaces, several of them tied by name to a schema
     * version; BaseInjector declares none of them.
     */
    BirthdaysDatabaseModelInterface getBirthdaysDatabaseModel();
    Config getConfig();
    ConfigDatabaseModelInterface getConfigDatabaseModel();
    DeliveryOptionsByMerchantsDatabaseModelInterface getDeliveryOptionsByMerchantsDatabaseModel();
    DictionaryDatabaseModelInterface getDictionaryDatabaseModel();
    EUCountriesDatabaseModelVersion6Interface getEUCountriesDatabaseModelVersion6();
    ProfileDatabaseModelInterface getProfileDatabaseModel();
    TokenDatabaseModelVersion1Interface getTokenDatabaseModelVersion1();
    OpenDatabaseModel getOpenDatabaseModel();
    Database getDatabase();
    FirebaseCrashlytics getCrashlytics();
    FirebaseAnalytics getFirebaseAnalytics();
    /**
     * Stripe asks this client for its publishable key through requestStripeKey.
     */
    WebClient getWebClient();
    PlayInstallReferrer getPlayInstallReferrer();
    InAppBilling getInAppBilling();
    Models getModels();
    /**
     * App.onCreate calls Intercom.initialize before the models are started.
     */
    Intercom getIntercom();
    Logout getLogout();
    Moshi getMoshi();
    Storage getStorage();
    DeviceToken getDeviceToken();
    Checkout getCheckout();
    Cart getCart();
    Categories getCategories();
    Lifestyle getLifestyle();
    /**
     * Its Stripe API object stays null until the key request succeeds, and its clear() sets it
     * back to null.
     */
    Stripe getStripe();
    Cards getCards();
    Facebook getFacebook();
    DeliveryAddress getDeliveryAddress();
    Subscriptions getSubscriptions();
    FlashSaleActivateRequest getFlashSaleActivateRequest();
    Analytics getAnalytics();
    AnalyticsEvents getAnalyticsEvents();
    AnalyticsEventsHandler getAnalyticsEventsHandler();
    /**
     * BaseInjector reads it from Config on each call instead of keeping a copy of its own.
     */
    ABTest getAbTest();
    Verification getVerification();
    DetectCountry getDetectCountry();
    Notifications getNotifications();
    NotificationsPermissionActivateRequest getNotificationsPermissionActivateRequest();
    NewFeatures getNewFeatures();
    /**
     * As with the other model getters, BaseInjector makes it on the first call and returns that
     * one instance until clear().
     */
    Acquisition getAcquisition();
}
