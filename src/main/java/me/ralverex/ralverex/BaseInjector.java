/*
 * Keeps one instance of each app-wide model and service, made the first time its getter runs and
 * stored in a map under its class name, so later calls return that same object until clear()
 * empties the map. All creation goes through the synchronized getOrCreate, which also backs the
 * Kotlin get() extension for caller-chosen keys. Store and currency live in two preferences that
 * are opened together on first use and passed once through ProfileCountryToStoreUpgradePerformer
 * before any read or write. View-model values sit in a second map, keyed by tag and then by key.
 * Preference getters, the application scope, database models and platform services stay abstract
 * for the concrete injector.
 */
package me.ralverex.ralverex;

import com.squareup.moshi.Moshi;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kotlin.jvm.functions.Function0;

import me.ralverex.ralverex.features.checkout.model.Cards;
import me.ralverex.ralverex.features.checkout.model.Checkout;
import me.ralverex.ralverex.features.common.model.Acquisition;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.model.DetectCountry;
import me.ralverex.ralverex.features.common.model.DeviceToken;
import me.ralverex.ralverex.features.common.model.Models;
import me.ralverex.ralverex.features.common.model.NewFeatures;
import me.ralverex.ralverex.features.common.model.Notifications;
import me.ralverex.ralverex.features.common.model.dto.ABTest;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.model.preferences.PreferenceFactory;
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface;
import me.ralverex.ralverex.features.dev.model.AnalyticsEvents;
import me.ralverex.ralverex.features.events.AnalyticsEventsHandler;
import me.ralverex.ralverex.features.profile.model.DeliveryAddress;
import me.ralverex.ralverex.features.profile.model.Facebook;
import me.ralverex.ralverex.features.profile.model.Logout;
import me.ralverex.ralverex.features.profile.model.NotificationsPermissionActivateRequest;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.profile.model.ProfileCountryToStoreUpgradePerformer;
import me.ralverex.ralverex.features.profile.model.Subscriptions;
import me.ralverex.ralverex.features.profile.model.Token;
import me.ralverex.ralverex.features.profile.model.Verification;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;
import me.ralverex.ralverex.features.profile.model.dto.TokenType;
import me.ralverex.ralverex.features.profile.model.dto.TokenTypeDatabaseVersion1;
import me.ralverex.ralverex.features.shop.model.Cart;
import me.ralverex.ralverex.features.shop.model.Categories;
import me.ralverex.ralverex.features.shop.model.FlashSaleActivateRequest;
import me.ralverex.ralverex.features.shop.model.Lifestyle;
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts;
import me.ralverex.ralverex.utils.Analytics;
import me.ralverex.ralverex.utils.BigDecimalAdapter;
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ;

/**
 * The app-wide objects that Injector does not build itself: each is made on first use and the same
 * one is returned afterwards. Written in Java so that Kotlin code can read the getters as
 * properties (injector.token) while Java calls getToken().
 */
public abstract class BaseInjector implements InjectorInterface {
    /**
     * Cached objects by key: the class name for the typed getters, or the caller's own key. No
     * value is ever null, because getOrCreate rejects a null result before storing it.
     */
    private final Map<String, Object> objects = new HashMap<>();
    /**
     * Tag to (key to value) for view models. An inner map appears on the first set for its tag and
     * goes only with removeViewModels or clear.
     */
    private final Map<String, Map<String, Object>> viewModels = new HashMap<>();

    /**
     * Null until the first store or currency access. Because the loader assigns both fields
     * together, this one alone marks both as loaded.
     */
    private PreferenceInterface<ProfileType.Store> storePreference;
    /**
     * Never read before the loader has run, because every currency method calls
     * loadStoreAndCurrencyPreferencesIfRequired first.
     */
    private PreferenceInterface<Currency> currencyPreference;

    /**
     * Returns the object kept under key, making it with creator the first time. Without a key the
     * creator's class stands for it: each lambda in the code is a class of its own. Creators may
     * ask for other objects; the lock is held by one thread at a time.
     */
    public synchronized Object getOrCreate(String key, Function0<?> creator) {
        // Typed getters pass clazz.getName(), so Cart is kept under
        // "me.ralverex.ralverex.features.shop.model.Cart". A caller with its own key shares
        // nothing with them unless it uses that same string.
        String objectKey = key == null ? creator.getClass().getName() : key;
        Object object = objects.get(objectKey);
        // A plain null check tells an absent object from a present one, since stored values are
        // never null.
        if (object == null) {
            // A creator that returns null fails here with NullPointerException and nothing is
            // stored, so the next call runs the creator again; the same happens when the creator
            // throws.
            object = Objects.requireNonNull(creator.invoke());
            // The object is stored only after the creator returns, so any objects the creator asks
            // for are cached first. Java locks are re-entrant, so those nested calls from the same
            // thread do not block.
            objects.put(objectKey, object);
        }
        return object;
    }

    /**
     * Forgets every object made so far: a new Application (App.onCreate) gets its own.
     */
    public synchronized void clear() {
        // The store and currency preference fields are not reset here, so they and their one-time
        // upgrade outlive a clear().
        objects.clear();
        viewModels.clear();
    }

    private <T> T getOrCreate(Class<T> clazz, Function0<T> creator) {
        // The cast throws ClassCastException if some other object was put under this class's name
        // through the string-keyed method.
        return clazz.cast(getOrCreate(clazz.getName(), creator));
    }

    // region View models
    @Override
    public synchronized void setViewModel(String tag, String key, Object value) {
        // Synchronized like the cache, so two threads setting the first key of a tag cannot each
        // make an inner map and lose one.
        Map<String, Object> tagViewModels = viewModels.get(tag);
        if (tagViewModels == null) {
            tagViewModels = new HashMap<>();
            viewModels.put(tag, tagViewModels);
        }
        tagViewModels.put(key, value);
    }

    @Override
    public synchronized Object getViewModel(String tag, String key) {
        Map<String, Object> tagViewModels = viewModels.get(tag);
        // Returns null alike for an unknown tag, an unknown key or a stored null.
        return tagViewModels == null ? null : tagViewModels.get(key);
    }

    @Override
    public synchronized void removeViewModels(String tag) {
        // Removing a tag that holds nothing does nothing.
        viewModels.remove(tag);
    }
    // endregion

    // region Store and currency
    private synchronized void loadStoreAndCurrencyPreferencesIfRequired() {
        // Synchronized so that only one thread opens the two preferences and runs the upgrade;
        // other threads wait and then find storePreference set.
        if (storePreference == null) {
            // Both defaults are null, so get() returns null until a value is written; the strict
            // getters turn that null into an exception.
            storePreference = getEnumPreference("userStore", ProfileType.Store.class, null);
            currencyPreference = getObjectPreference("userCurrency", Currency.class, null);
            // Runs once per injector, before any caller's read or write, because the loader
            // returns early once storePreference is set.
            ProfileCountryToStoreUpgradePerformer.upgradeIfRequired(storePreference, currencyPreference);
        }
    }

    @Override
    public void setCurrency(Currency currency) {
        loadStoreAndCurrencyPreferencesIfRequired();
        currencyPreference.set(currency);
    }

    @Override
    public Currency getCurrency() {
        // Throws NullPointerException with the message "currency is not set yet" while nothing is
        // stored.
        return Objects.requireNonNull(getCurrencyNullable(), "currency is not set yet");
    }

    @Override
    public Currency getCurrencyNullable() {
        loadStoreAndCurrencyPreferencesIfRequired();
        return currencyPreference.get();
    }

    @Override
    public String getCurrencyCode() {
        // Fails the same way: with no currency stored, getCurrency throws before getCode is
        // reached.
        return getCurrency().getCode();
    }

    @Override
    public String getCurrencyCodeNullable() {
        Currency currency = getCurrencyNullable();
        // Null when no currency is stored; otherwise the currency's code.
        return currency == null ? null : currency.getCode();
    }

    @Override
    public void setStoreNullable(ProfileType.Store store) {
        loadStoreAndCurrencyPreferencesIfRequired();
        storePreference.set(store);
    }

    @Override
    public ProfileType.Store getStore() {
        // Same rule as getCurrency: NullPointerException with "store is not set yet" while no
        // store is stored.
        return Objects.requireNonNull(getStoreNullable(), "store is not set yet");
    }

    @Override
    public ProfileType.Store getStoreNullable() {
        loadStoreAndCurrencyPreferencesIfRequired();
        return storePreference.get();
    }
    // endregion

    // region Session
    /**
     * The install's own id, made once and kept: it names this install to the server before and
     * after login.
     */
    @Override
    public synchronized String getUserUUID() {
        // The key is "userUUID" with a null default, so the very first call reads null here.
        PreferenceInterface<String> preference = getStringPreference("userUUID", null);
        String uuid = preference.get();
        // The method is synchronized, so two first calls cannot run this branch at the same time.
        if (uuid == null) {
            // A random UUID in its 36-character text form of hex groups 8-4-4-4-12.
            uuid = UUID.randomUUID().toString();
            preference.setSync(uuid);
        }
        return uuid;
    }

    /**
     * True while a token is stored, in the current preference or in the older one that
     * TokenUpgradePerformer moves to it. It does not ask Token, whose creation runs that upgrade.
     */
    @Override
    public boolean isAuthorized() {
        // "accessTokenV2" is read first, and "accessToken" only when that is empty. A non-null
        // value under either key counts.
        return getObjectPreference("accessTokenV2", TokenType.class, null).get() != null
                || getObjectPreference("accessToken", TokenTypeDatabaseVersion1.class, null).get() != null;
    }

    @Override
    public Token getToken() {
        // Token::new runs only on the first call after start or after clear().
        return getOrCreate(Token.class, Token::new);
    }

    @Override
    public Profile getProfile() {
        return getOrCreate(Profile.class, Profile::new);
    }

    @Override
    public Logout getLogout() {
        return getOrCreate(Logout.class, Logout::new);
    }

    @Override
    public Facebook getFacebook() {
        return getOrCreate(Facebook.class, Facebook::new);
    }

    @Override
    public Verification getVerification() {
        return getOrCreate(Verification.class, Verification::new);
    }
    // endregion

    // region App
    @Override
    public Config getConfig() {
        return getOrCreate(Config.class, Config::new);
    }

    @Override
    public ABTest getAbTest() {
        // Not cached on its own: each call asks the current Config, so after clear() the value
        // comes from a new Config.
        return getConfig().getAbTest();
    }

    @Override
    public Models getModels() {
        return getOrCreate(Models.class, Models::new);
    }

    /**
     * Reads and writes the generated *JsonAdapter classes, found by name, plus BigDecimal and
     * date values as strings.
     */
    @Override
    public Moshi getMoshi() {
        // The builder runs once per cache. The BigDecimal and date adapters are added before
        // build, so every adapter from this Moshi can use them.
        return getOrCreate(Moshi.class, () -> new Moshi.Builder()
                .add(BigDecimalAdapter.INSTANCE)
                .add(DateYYYYMMDDTHHMMSS_SSSZ.MoshiAdapter.INSTANCE)
                .build());
    }

    @Override
    public Storage getStorage() {
        return getOrCreate(Storage.class, Storage::new);
    }

    /**
     * Public but not part of InjectorInterface, so only code holding a BaseInjector or its
     * subclass can reach it.
     */
    public PreferenceFactory getPreferenceFactory() {
        return getOrCreate(PreferenceFactory.class, PreferenceFactory::new);
    }

    @Override
    public DeviceToken getDeviceToken() {
        return getOrCreate(DeviceToken.class, DeviceToken::new);
    }

    @Override
    public Notifications getNotifications() {
        return getOrCreate(Notifications.class, Notifications::new);
    }

    @Override
    public NotificationsPermissionActivateRequest getNotificationsPermissionActivateRequest() {
        return getOrCreate(NotificationsPermissionActivateRequest.class, NotificationsPermissionActivateRequest::new);
    }

    @Override
    public NewFeatures getNewFeatures() {
        return getOrCreate(NewFeatures.class, NewFeatures::new);
    }

    @Override
    public Acquisition getAcquisition() {
        return getOrCreate(Acquisition.class, Acquisition::new);
    }

    @Override
    public DetectCountry getDetectCountry() {
        return getOrCreate(DetectCountry.class, DetectCountry::new);
    }
    // endregion

    // region Shop
    @Override
    public WeeklyDropProducts getWeeklyDropProducts() {
        return getOrCreate(WeeklyDropProducts.class, WeeklyDropProducts::new);
    }

    @Override
    public Checkout getCheckout() {
        return getOrCreate(Checkout.class, Checkout::new);
    }

    @Override
    public Cart getCart() {
        // The typed getters are not synchronized themselves but go through getOrCreate, so two
        // threads asking at once still get one Cart.
        return getOrCreate(Cart.class, Cart::new);
    }

    @Override
    public Categories getCategories() {
        return getOrCreate(Categories.class, Categories::new);
    }

    @Override
    public Lifestyle getLifestyle() {
        return getOrCreate(Lifestyle.class, Lifestyle::new);
    }

    @Override
    public Cards getCards() {
        return getOrCreate(Cards.class, Cards::new);
    }

    @Override
    public DeliveryAddress getDeliveryAddress() {
        return getOrCreate(DeliveryAddress.class, DeliveryAddress::new);
    }

    @Override
    public Subscriptions getSubscriptions() {
        return getOrCreate(Subscriptions.class, Subscriptions::new);
    }

    @Override
    public FlashSaleActivateRequest getFlashSaleActivateRequest() {
        return getOrCreate(FlashSaleActivateRequest.class, FlashSaleActivateRequest::new);
    }
    // endregion

    // region Analytics
    @Override
    public Analytics getAnalytics() {
        // App.logout sends its logout event through this Analytics before the models log out.
        return getOrCreate(Analytics.class, Analytics::new);
    }

    @Override
    public AnalyticsEvents getAnalyticsEvents() {
        return getOrCreate(AnalyticsEvents.class, AnalyticsEvents::new);
    }

    @Override
    public AnalyticsEventsHandler getAnalyticsEventsHandler() {
        // Kept under its own class name, so it and AnalyticsEvents are two separate cached
        // objects.
        return getOrCreate(AnalyticsEventsHandler.class, AnalyticsEventsHandler::new);
    }
    // endregion
}
