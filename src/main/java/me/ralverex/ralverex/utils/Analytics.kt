/*
 * Collects the app's analytics in one place. Each public method turns a UI or business moment into
 * an event name plus a string-valued attribute map and hands it to tagEvent. tagEvent adds the
 * shared base attributes and sends the result to AppMetrica, the app's AnalyticsEventsHandler,
 * Intercom, Firebase Analytics and Crashlytics, and also to a capped in-memory log while a
 * developer preference is on. Multi-step flows keep pending attributes in delayedEvents, keyed by
 * event name: setters fill an entry first, and a later send, or a tag of the same name, merges it
 * in and either clears it or keeps it for later reads. Screen tracking maps a shown Activity or
 * Fragment class to a fixed screen name, and the checkout, product and cart methods also report
 * AppMetrica e-commerce events whose payload keys are sanitized like Firebase names.
 */
package me.ralverex.ralverex.utils

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.stripe.android.model.StripeIntent
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.ecommerce.ECommerceAmount
import io.appmetrica.analytics.ecommerce.ECommerceCartItem
import io.appmetrica.analytics.ecommerce.ECommerceEvent
import io.appmetrica.analytics.ecommerce.ECommerceOrder
import io.appmetrica.analytics.ecommerce.ECommercePrice
import io.appmetrica.analytics.ecommerce.ECommerceProduct
import io.appmetrica.analytics.ecommerce.ECommerceScreen
import io.intercom.android.sdk.Intercom
import java.math.BigDecimal
import java.util.ArrayDeque
import java.util.Deque
import java.util.HashMap
import java.util.HashSet
import java.util.regex.Pattern
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.checkout.model.dto.CheckoutForProductResponse
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionsAnnualPresenter
import me.ralverex.ralverex.features.checkout.view.BonusPointsActivity
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CardsActivity
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.LifestyleCheckoutFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionBundleFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionCardPaymentFailedActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionLifetimeFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionPremiumInAppFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionTrialActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionUnsubscribeTrialActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionsAnnualActivity
import me.ralverex.ralverex.features.common.model.dto.ABTest
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.presenter.NotificationsPermissionFeature
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.common.view.NotificationsPermissionDialogFeature
import me.ralverex.ralverex.features.common.view.UpdateApplicationActivity
import me.ralverex.ralverex.features.dev.model.AnalyticsEvents
import me.ralverex.ralverex.features.dev.presenter.AnalyticsEventsPresenter
import me.ralverex.ralverex.features.events.AnalyticsEventsHandler
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.view.InviteFriendsActivity
import me.ralverex.ralverex.features.profile.view.InviteFriendsOnboardingActivity
import me.ralverex.ralverex.features.profile.view.LoginActivity
import me.ralverex.ralverex.features.profile.view.OrdersActivity
import me.ralverex.ralverex.features.profile.view.ProfileEditActivity
import me.ralverex.ralverex.features.profile.view.ProfileFragment
import me.ralverex.ralverex.features.profile.view.ProfileRemoveActivity
import me.ralverex.ralverex.features.profile.view.RegistrationActivity
import me.ralverex.ralverex.features.profile.view.ResetPasswordActivity
import me.ralverex.ralverex.features.profile.view.SubscriptionUnsubscribeConfirmationActivity
import me.ralverex.ralverex.features.profile.view.SubscriptionUnsubscribeReviewActivity
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.CatalogFragment
import me.ralverex.ralverex.features.shop.view.CatalogFragmentOld
import me.ralverex.ralverex.features.shop.view.CategoryFragment
import me.ralverex.ralverex.features.shop.view.CoffeeCardFragment
import me.ralverex.ralverex.features.shop.view.ProductFragment
import me.ralverex.ralverex.features.shop.view.StoreFragment
import me.ralverex.ralverex.features.sms_invite.model.Stat
import me.ralverex.ralverex.features.sms_invite.view.SmsInviteActivity
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.presenter.HintDropsFeature
import me.ralverex.ralverex.features.weekly_drop.view.DeliveryAddressFragment
import me.ralverex.ralverex.features.weekly_drop.view.MainFragment
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentOld
import me.ralverex.ralverex.features.weekly_drop.view.MainProductFragment
import me.ralverex.ralverex.network.WebClient.OrderOrSubscriptionSource

/**
 * Holds the per-instance state that all methods share: the pending delayed attributes, the events
 * log with its counter, and the set of weekly-drop product ids already reported as viewed. The
 * collaborators are fetched from App.getInjector() while the instance is constructed, so the
 * injector must be ready before an Analytics is created.
 */
class Analytics {
    private val intercom: Intercom = App.getInjector().intercom
    private val firebaseAnalytics: FirebaseAnalytics = App.getInjector().firebaseAnalytics
    private val analyticsEventsHandler: AnalyticsEventsHandler = App.getInjector().analyticsEventsHandler
    private val analyticsEvents: AnalyticsEvents = App.getInjector().analyticsEvents

    /**
     * Pending attributes per event name, each entry an attribute map. While an entry is stored its
     * values are strings or null, because setDelayedAttribute stringifies them;
     * getDelayedAttributeString relies on this for its cast. An entry lives until
     * clearDelayedEvent removes it, and an entry that is never sent or tagged, such as the screen
     * source one, stays for the life of the instance.
     */
    private val delayedEvents = HashMap<String, MutableMap<String, Any?>>()
    /**
     * Empty map used as tagEvent's default screen attributes. Nothing here writes to it, and it
     * must stay empty, because every event tagged without screen attributes merges it.
     */
    private val defaultAttributes = HashMap<String, Any>(0)

    /**
     * Lookup from the exact runtime class of a screen object to its Screen constant. Several
     * classes can share one constant: both catalog fragments map to Catalog, and both weekly-drop
     * main fragments map to WeeklyDropMain.
     */
    private val screens: Map<Class<*>, Screen>
    /**
     * Ring buffer of the last 50 events for the developer log, oldest at the head.
     * logEventToEventsLog evicts the head before it appends a 51st entry.
     */
    private val eventsLog: Deque<Event> = ArrayDeque(50)
    /**
     * Running id for eventsLog entries. It is pre-incremented, so the first logged event gets id
     * 1, and it keeps counting after older entries are evicted.
     */
    private var eventsCount: Long = 0
    init {
        // Built once per instance. A screen class that is missing here is silently ignored by
        // screenOpened, so each new screen needs an entry here as well as a name in screenOpened.
        screens = hashMapOf(
            DeliveryAddressFragment::class.java to Screen.DeliveryAddress,
            CheckoutFragment::class.javaObjectType to Screen.Checkout,
            SmsInviteActivity::class.javaObjectType to Screen.SmsInvite,
            LoginActivity::class.javaObjectType to Screen.SignIn,
            RegistrationActivity::class.java to Screen.SignUp,
            ProfileEditActivity::class.java to Screen.EditProfile,
            ProfileRemoveActivity::class.java to Screen.ProfileRemove,
            StoreFragment::class.java to Screen.Home,
            CartFragment::class.java to Screen.Cart,
            CategoryFragment::class.java to Screen.Category,
            CatalogFragmentOld::class.java to Screen.Catalog,
            CatalogFragment::class.java to Screen.Catalog,
            CoffeeCardFragment::class.java to Screen.CoffeeCard,
            CardsActivity::class.java to Screen.SelectCard,
            CardActivity::class.java to Screen.Card,
            BonusPointsActivity::class.java to Screen.BonusPoints,
            ResetPasswordActivity::class.java to Screen.ResetPassword,
            ProfileFragment::class.java to Screen.Profile,
            OrdersActivity::class.java to Screen.Orders,
            MainFragment::class.java to Screen.WeeklyDropMain,
            MainFragmentOld::class.java to Screen.WeeklyDropMain,
            MainProductFragment::class.java to Screen.WeeklyDropProduct,
            ProductFragment::class.java to Screen.StoreProduct,
            SubscriptionActivity::class.java to Screen.Subscription,
            SubscriptionTrialActivity::class.java to Screen.SubscriptionTrial,
            SubscriptionsAnnualActivity::class.java to Screen.SubscriptionsAnnual,
            SubscriptionLifetimeFragment::class.java to Screen.SubscriptionLifetime,
            SubscriptionBundleFragment::class.java to Screen.SubscriptionBundleFragment,
            SubscriptionUnsubscribeReviewActivity::class.java to Screen.SubscriptionUnsubscribeReview,
            SubscriptionUnsubscribeConfirmationActivity::class.java to Screen.SubscriptionUnsubscribeConfirmation,
            SubscriptionUnsubscribeTrialActivity::class.java to Screen.SubscriptionUnsubscribeTrial,
            SubscriptionCardPaymentFailedActivity::class.java to Screen.SubscriptionCardPaymentFailed,
            InviteFriendsActivity::class.java to Screen.InviteFriends,
            InviteFriendsOnboardingActivity::class.java to Screen.InviteFriendsOnboarding,
            UpdateApplicationActivity::class.java to Screen.UpdateApplication,
            LifestyleCheckoutFragment::class.java to Screen.LifestyleCheckout,
            SubscriptionPremiumInAppFragment::class.java to Screen.SubscriptionPremiumInApp,
        )
    }

    /**
     * Internal screen identity used only by screenOpened to choose the tag string.
     */
    private enum class Screen {
        SmsInvite,
        SignIn,
        SignUp,
        EditProfile,
        ProfileRemove,
        Store,
        Home,
        Cart,
        Category,
        Catalog,
        CoffeeCard,
        SelectCard,
        Card,
        BonusPoints,
        ResetPassword,
        Profile,
        Orders,
        WeeklyDropMain,
        WeeklyDropProduct,
        StoreProduct,
        DeliveryAddress,
        Checkout,
        Subscription,
        SubscriptionDeduction,
        SubscriptionTrial,
        SubscriptionsAnnual,
        SubscriptionLifetime,
        SubscriptionBundleFragment,
        SubscriptionUnsubscribeReview,
        SubscriptionUnsubscribeConfirmation,
        SubscriptionUnsubscribeTrial,
        SubscriptionCardPaymentFailed,
        InviteFriends,
        InviteFriendsOnboarding,
        UpdateApplication,
        LifestyleCheckout,
        SubscriptionPremiumInApp,
    }

    /**
     * Records where a user action started. It is reported through toString, so the constant name
     * becomes the attribute value. It is Parcelable by writing its name, and createFromParcel
     * rebuilds it with valueOf, so a parcel can only be read back while the written name still
     * exists as a constant.
     */
    enum class Source : Parcelable {
        Home,
        CoffeeCard,
        Catalog,
        Banner,
        Profile,
        Login,
        SignUp,
        Category,
        Product,
        Buy2Items,
        ResetPassword,
        Card,
        Cart,
        CartEditorsChoice,
        Checkout,
        LifestyleCheckout,
        CurrencyChange,
        WeeklyDrop,
        WeeklyDropCheckout,
        StoreCheckout,
        Subscription,
        SubscriptionDeduction,
        SubscriptionTrial,
        SubscriptionsAnnual,
        SubscriptionLifetime,
        SubscriptionPremiumInApp,
        Lifestyle,
        SubscriptionBundle,
        SubscriptionBundleBanner,
        SubscriptionBundleInBottomBar,
        AfterOrder,
        SubscriptionCardPaymentFailed,
        InviteFriend,
        InviteFriendOnboarding,
        NotificationsPermission,
        SpinAndWinBonusPoints;

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        companion object CREATOR : Parcelable.Creator<Source> {
            /**
             * readString must yield a non-null name that matches a constant. Otherwise the !! or
             * valueOf throws; no default is returned.
             */
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            /**
             * Array factory required by Parcelable.Creator; its slots start as null.
             */
            override fun newArray(size: Int) = arrayOfNulls<Source>(size)
        }
    }

    /**
     * Origin of a card-add flow. startCardAdded stores it, and the card events read it back as a
     * string.
     */
    enum class CardAddedSource {
        Checkout,
        Subscription,
        SubscriptionTrial,
        SubscriptionsAnnual,
        SubscriptionLifetime,
        SubscriptionDeduction,
        SubscriptionBundle,
        LifestyleCheckout,
        Cards,
        SubscriptionCardPaymentFailed,
        WeeklyDrop,
        Home,
    }

    /**
     * Sent as the 'method' attribute of the country-change event.
     */
    enum class StoreChangeMethod {
        Manually,
        Deeplink,
    }

    /**
     * Values of the Rating event's 'source' attribute, set through setRatingSource.
     */
    enum class RatingSource {
        Profile,
        GiftSent,
        WeeklyDrop,
        Main,
    }

    /**
     * Records which button ended the rating prompt; it is stored as the Rating event's 'button'
     * attribute.
     */
    enum class RatingButton {
        NotNow,
        Dismiss,
        Review,
        GiveFeedback,
    }

    /**
     * Plan choice on the trial subscription screen, sent as 'plan'.
     */
    enum class SubscriptionPremiumTrialPlan {
        Regular,
        Trial,
    }

    /**
     * Payment method chosen at checkout; it is parcelled by name, like Source. The 3-D Secure
     * events collapse it to two strings: Card becomes 'credit card', and both GooglePay and Free
     * become 'google pay'.
     */
    enum class CheckoutPaymentMethod : Parcelable {
        Card,
        GooglePay,
        Free;

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        companion object CREATOR : Parcelable.Creator<CheckoutPaymentMethod> {
            override fun createFromParcel(parcel: Parcel): CheckoutPaymentMethod = valueOf(parcel.readString()!!)
            override fun newArray(size: Int): Array<CheckoutPaymentMethod?> = arrayOfNulls(size)
        }
    }

    /**
     * Sent as 'bundle offer product' in the store screen attributes and reported by its constant
     * name.
     */
    enum class BundleOfferProduct {
        Product,
        Bundle,
    }

    /**
     * Where a spin-and-win or buy-2-items flow was entered. It is stored as the 'source' pending
     * attribute of those flows.
     */
    enum class SpinAndWinSource {
        WeeklyDrop,
        Home,
        Catalog,
        Category,
        Push,
    }

    /**
     * One entry of the developer events log: a sequential id, the time from
     * CommonUtils.getCurrentTimeMillis, the event name, and the attribute map flattened with
     * toString.
     */
    class Event(val id: Long, val millis: Long, val eventName: String, val attributes: String)

    /**
     * Copies the attributes into a new map of the same size before handing it to
     * AppMetrica.reportEvent, so AppMetrica gets its own map instance while tagEvent keeps passing
     * the original to the other sinks.
     */
    private fun logToAppMetrica(eventName: String, attributes: Map<String, Any?>) {
        AppMetrica.reportEvent(eventName, buildMap<String, Any?>(attributes.size) {
            for ((key, value) in attributes) {
                put(key, value)
            }
        })
    }

    /**
     * Tags a screen view when the screen object's class has an entry in screens. The chosen name,
     * for example 'Checkout united' for CheckoutFragment, goes through tagScreen with the caller's
     * attributes, which may be null.
     */
    fun screenOpened(screenObject: Any, analyticsScreenAttributes: Map<String, Any?>?) {
        // javaClass gives the runtime class, so a subclass of a mapped screen finds no entry and
        // the let block is skipped without any event.
        screens[screenObject.javaClass]?.let {
            when (it) {
                Screen.DeliveryAddress -> tagScreen("Delivery address", analyticsScreenAttributes)
                Screen.Checkout -> tagScreen("Checkout united", analyticsScreenAttributes)
                Screen.Store -> tagScreen("Store", analyticsScreenAttributes)
                Screen.Home -> tagScreen("Home", analyticsScreenAttributes)
                Screen.Cart -> tagScreen("Cart", analyticsScreenAttributes)
                Screen.Category -> tagScreen("Category", analyticsScreenAttributes)
                Screen.CoffeeCard -> tagScreen("CoffeeCard", analyticsScreenAttributes)
                Screen.Catalog -> tagScreen("Catalog", analyticsScreenAttributes)
                Screen.SmsInvite -> tagScreen("SMS Contacts picker screen", analyticsScreenAttributes)
                Screen.SignIn -> tagScreen("screen.SignIn", analyticsScreenAttributes)
                Screen.SignUp -> tagScreen("screen.SignUp", analyticsScreenAttributes)
                Screen.EditProfile -> tagScreen("screen.EditProfile", analyticsScreenAttributes)
                Screen.ProfileRemove -> tagScreen("Profile remove", analyticsScreenAttributes)
                Screen.SelectCard -> tagScreen("screen.SelectCard", analyticsScreenAttributes)
                Screen.Card -> tagScreen("screen.CreateCard", analyticsScreenAttributes)
                Screen.BonusPoints -> tagScreen("Bonus points screen", analyticsScreenAttributes)
                Screen.ResetPassword -> tagScreen("screen.RecoverPassword", analyticsScreenAttributes)
                Screen.Profile -> tagScreen("Profile", analyticsScreenAttributes)
                Screen.Orders -> tagScreen("screen.Orders", analyticsScreenAttributes)
                Screen.WeeklyDropMain -> tagScreen("Weekly drop main", analyticsScreenAttributes)
                Screen.WeeklyDropProduct -> tagScreen("Weekly drop product", analyticsScreenAttributes)
                Screen.StoreProduct -> tagScreen("Store product", analyticsScreenAttributes)
                Screen.Subscription -> tagScreen("Premium full subscription screen", analyticsScreenAttributes)
                Screen.SubscriptionDeduction -> tagScreen("Premium multiple subscriptions screen", analyticsScreenAttributes)
                Screen.SubscriptionTrial -> tagScreen("Premium subscriptions trial screen", analyticsScreenAttributes)
                Screen.SubscriptionsAnnual -> tagScreen("Premium subscriptions annual screen", analyticsScreenAttributes)
                Screen.SubscriptionLifetime -> tagScreen("Premium subscription lifetime screen", analyticsScreenAttributes)
                Screen.SubscriptionBundleFragment -> tagScreen("Subscription bundle offer screen", analyticsScreenAttributes)
                Screen.SubscriptionUnsubscribeReview -> tagScreen("screen.SubscriptionUnsubscribeReview", analyticsScreenAttributes)
                Screen.SubscriptionUnsubscribeConfirmation -> tagScreen("screen.SubscriptionUnsubscribeConfirmation", analyticsScreenAttributes)
                Screen.SubscriptionUnsubscribeTrial -> tagScreen("screen.SubscriptionUnsubscribeTrial", analyticsScreenAttributes)
                Screen.SubscriptionCardPaymentFailed -> tagScreen("SubscriptionCardPaymentFailed", analyticsScreenAttributes)
                Screen.InviteFriends -> tagScreen("Invite friends", analyticsScreenAttributes)
                Screen.InviteFriendsOnboarding -> tagScreen("Invite friends onboarding", analyticsScreenAttributes)
                Screen.UpdateApplication -> tagScreen("Update application", analyticsScreenAttributes)
                Screen.LifestyleCheckout -> tagScreen("Lifestyle checkout", analyticsScreenAttributes)
                Screen.SubscriptionPremiumInApp -> tagScreen("Subscription premium in app", analyticsScreenAttributes)
            }
        }
    }

    /**
     * Tags a screen with no extra attributes.
     */
    fun tagScreen(screen: String) {
        tagScreen(screen, null)
    }

    /**
     * A screen view is simply an event named after the screen. Null attributes fall back to
     * tagEvent's empty default map, so base attributes are still added.
     */
    fun tagScreen(screen: String, analyticsScreenAttributes: Map<String, Any?>?) {
        if (analyticsScreenAttributes == null) {
            tagEvent(screen)
        } else {
            tagEvent(screen, analyticsScreenAttributes)
        }
    }

    /**
     * Firebase gets the sanitized event name and a Bundle of string values. For example, 'Checkout
     * order created' is logged as 'Checkout_order_created'.
     */
    private fun logToFirebaseAnalytics(eventName: String, attributes: Map<String, Any?>) {
        firebaseAnalytics.logEvent(prepareNameForFirebaseAnalytics(eventName), mapToFirebaseBundle(attributes))
    }

    /**
     * Records only when the developer events-log preference is on. The append runs inside
     * CommonUtils.ensureMainThread and is followed by analyticsEvents.onAnalyticsEventAdded.
     */
    private fun logEventToEventsLog(eventName: String, attributes: Map<String, Any?>) {
        if (AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.get()) {
            CommonUtils.ensureMainThread {
                // Keeps the deque at 50 entries: with 50 present, the oldest is dropped first, so
                // after 60 events the deque holds ids 11 through 60.
                if (eventsLog.size == 50) {
                    eventsLog.removeFirst()
                }
                eventsLog.add(Event(++eventsCount, CommonUtils.getCurrentTimeMillis(), eventName, attributes.toString()))
                analyticsEvents.onAnalyticsEventAdded()
            }
        }
    }

    /**
     * Writes one breadcrumb line to Crashlytics: the event name, three spaces, then the map's
     * toString.
     */
    private fun logToCrashlytics(eventName: String, attributes: Map<String, Any?>) {
        App.getInjector().crashlytics.log("$eventName   $attributes")
    }

    /**
     * Central sink for every event. It builds the final map in this order, with later keys
     * winning: any pending delayed attributes for eventName, then analyticsScreenAttributes, then
     * attributes, then the base attributes from populateBaseAttributes. Because base attributes
     * come last, they override same-named caller keys such as 'is authorized'. The finished map is
     * then sent to each sink in turn. Setting markDelayedAsEnded to false skips the pending
     * lookup; sendDelayedEvent relies on this because it passes the pending map in itself.
     */
    internal fun tagEvent(
        eventName: String,
        analyticsScreenAttributes: Map<String, Any?> = defaultAttributes,
        attributes: Map<String, Any?>? = null,
        markDelayedAsEnded: Boolean = true,
        // true: pending delayed attributes of the event are merged in and cleared; false: they are copied and kept
        ignoreDelayedAttributes: Boolean = true,
        revenue: Long = 0
    ) {
        // Stays null when no pending entry was merged, which selects the fresh-map path below.
        var map: MutableMap<String, Any?>? = null
        if (markDelayedAsEnded) {
            val delayedAttributes = delayedEvents[eventName]
            // A pending entry exists only if a setter or prepareDelayedAttribute ran for this
            // exact event name since the entry was last cleared.
            if (delayedAttributes != null) {
                // Default path: the stored map itself is extended, becomes the event's map, and is
                // removed from delayedEvents. Example: checkoutPaymentsMethodsSheetShown stores
                // three false flags; checkoutPaymentsMethodsSheetDismissed tags that same name, so
                // the flags are merged into the event once and then dropped.
                if (ignoreDelayedAttributes) {
                    // Screen attributes go in before caller attributes, and base attributes go in
                    // last, so each later layer replaces same-named keys from the pending entry.
                    delayedAttributes.putAll(analyticsScreenAttributes)
                    if (attributes != null) {
                        delayedAttributes.putAll(attributes)
                    }
                    populateBaseAttributes(delayedAttributes)
                    // Removing the entry here makes the default single-use: the next setter for
                    // this name starts a new, empty entry.
                    clearDelayedEvent(eventName)
                    map = delayedAttributes
                } else {
                    // Keep path: a copy is built so the stored entry stays untouched for later
                    // reads, such as the notification-permission click events. The extra 12 in the
                    // capacity matches the most keys populateBaseAttributes can write.
                    val copy = HashMap<String, Any?>(mapCapacity(delayedAttributes.size + analyticsScreenAttributes.size + (attributes?.size ?: 0) + 12))
                    copy.putAll(delayedAttributes)
                    copy.putAll(analyticsScreenAttributes)
                    if (attributes != null) {
                        copy.putAll(attributes)
                    }
                    // Base attributes go into the copy only, so the stored entry never picks up
                    // segment or deeplink keys.
                    populateBaseAttributes(copy)
                    map = copy
                }
            }
        }
        // Fresh map for events with no merged pending entry, sized for both caller maps plus the
        // at most 12 base keys.
        if (map == null) {
            map = HashMap<String, Any?>(mapCapacity(analyticsScreenAttributes.size + (attributes?.size ?: 0) + 12))
            map.putAll(analyticsScreenAttributes)
            if (attributes != null) {
                map.putAll(attributes)
            }
            populateBaseAttributes(map)
        }
        // The same map goes to every sink in this order. The Firebase sink requires each value to
        // be a String or null, which the stringifying builders in this class provide.
        logToAppMetrica(eventName, map)
        logToAppAnalytics(eventName, map)
        logToIntercom(eventName, map)
        logToFirebaseAnalytics(eventName, map)
        logToCrashlytics(eventName, map)
        // Logged last and only while the developer preference is on; the log stores the map's text
        // form, not the map itself.
        logEventToEventsLog(eventName, map)
    }

    /**
     * Returns a snapshot copy, oldest first; later appends do not change the returned list.
     */
    fun getEventsLog(): List<Event> {
        return eventsLog.toList()
    }

    /**
     * Intercom receives the raw event name and keys, unsanitized.
     */
    private fun logToIntercom(eventName: String, attributes: Map<String, Any?>) {
        intercom.logEvent(eventName, attributes)
    }

    /**
     * Forwards the unsanitized event name and map to the app's own AnalyticsEventsHandler.
     */
    private fun logToAppAnalytics(eventName: String, attributes: Map<String, Any?>) {
        analyticsEventsHandler.logEvent(eventName, attributes)
    }

    /**
     * Builds an e-commerce payload whose keys are sanitized like Firebase names, so 'is
     * authorized' becomes 'is_authorized'. Each value must already be a String or null, because it
     * is cast, not converted.
     */
    private fun preparePayloadForEcommerce(attributes: Map<String, Any?>): Map<String, String?> = HashMap<String, String?>(mapCapacity(attributes.size)).apply {
        for ((key, value) in attributes) {
            put(Analytics.prepareNameForFirebaseAnalytics(key), value as String?)
        }
    }

    /**
     * Stores the value's toString under the event's pending entry, creating the entry if needed. A
     * null value is stored as null, so the key stays present. Example: setRatingStarCount(4)
     * stores '4' under 'stars' of 'Rating'.
     */
    private fun setDelayedAttribute(eventName: String, attributeName: String, attributeValue: Any?) {
        prepareDelayedAttribute(eventName)[attributeName] = attributeValue?.toString()
    }

    /**
     * Returns the live pending map for the event, creating and registering an empty one on first
     * use so later writes land in delayedEvents.
     */
    private fun prepareDelayedAttribute(eventName: String): MutableMap<String, Any?> {
        var attributes = delayedEvents[eventName]
        if (attributes == null) {
            attributes = HashMap()
            delayedEvents[eventName] = attributes
        }
        return attributes
    }

    /**
     * Pairs the attribute name with its pending value, so callers can forward a stored attribute
     * under the same key. A missing entry or key gives a null value, not an error.
     */
    private fun getDelayedAttributePair(eventName: String, attributeName: String): Pair<String, Any?> {
        return attributeName to getDelayedAttribute(eventName, attributeName)
    }

    private fun getDelayedAttribute(eventName: String, attributeName: String): Any? {
        return getDelayedAttributeString(eventName, attributeName)
    }

    /**
     * The cast holds because stored values are only ever strings or null.
     */
    private fun getDelayedAttributeString(eventName: String, attributeName: String): String? {
        return delayedEvents[eventName]?.get(attributeName) as String?
    }

    /**
     * Sends the pending entry for eventName and clears it by default. If no entry exists, nothing
     * is logged at all; for example, sendRating before any setRating call emits no Rating event.
     */
    private fun sendDelayedEvent(eventName: String, ignoreDelayedAttributes: Boolean = true) {
        sendDelayedEvent(eventName, 0, ignoreDelayedAttributes)
    }

    /**
     * Passes the pending map as the screen attributes with markDelayedAsEnded false, so tagEvent
     * copies the map instead of merging and clearing it. The entry is removed afterwards only when
     * ignoreDelayedAttributes is true, which lets dialog flows send now and still read the source
     * later.
     */
    private fun sendDelayedEvent(eventName: String, revenue: Long, ignoreDelayedAttributes: Boolean) {
        delayedEvents[eventName]?.also {
            tagEvent(eventName, it, markDelayedAsEnded = false, revenue = revenue)
            if (ignoreDelayedAttributes) {
                clearDelayedEvent(eventName)
            }
        }
    }

    private fun clearDelayedEvent(eventName: String) {
        delayedEvents.remove(eventName)
    }

    fun signUpWithEmailClicked(source: Source) {
        tagEvent("Sign Up with Email button", createAttributes("source" to source))
    }

    fun loginClicked(source: Source) {
        tagEvent("Log in button", createAttributes("source" to source))
    }

    /**
     * Name shared by the registration setters and sendRegistration; all of them address the same
     * pending entry.
     */
    private val registrationSuccessfulEvent = "Registration successful"
    /**
     * Seeds the same source on both the registration and the login pending entries, so whichever
     * of sendRegistration or sendAuthorization runs carries it.
     */
    fun startRegistration(source: Source) {
        setRegistrationSource(source)
        setAuthorizationSource(source)
    }

    private fun setRegistrationSource(source: Source) {
        setDelayedAttribute(registrationSuccessfulEvent, "source", source)
    }

    fun setRegistrationType(facebook: Boolean) {
        // Stores 'facebook' when true and 'email' otherwise.
        setDelayedAttribute(registrationSuccessfulEvent, "type", if (facebook) { "facebook" } else { "email" })
    }

    fun setRegistrationEmail(email: String?) {
        setDelayedAttribute(registrationSuccessfulEvent, "email", email)
    }

    /**
     * Stored as the string 'true'; no setter here writes false, so the key is either 'true' or
     * absent.
     */
    fun setRegistrationFromInvite() {
        setDelayedAttribute(registrationSuccessfulEvent, "from invite", true)
    }

    /**
     * Sends and clears the pending registration attributes. A second call finds no entry and logs
     * nothing until a setter runs again.
     */
    fun sendRegistration() {
        sendDelayedEvent(registrationSuccessfulEvent)
    }

    /**
     * Name shared by the login setters and sendAuthorization.
     */
    private val loginSuccessfulEvent = "Login successful"
    private fun setAuthorizationSource(source: Source) {
        setDelayedAttribute(loginSuccessfulEvent, "source", source)
    }

    fun setAuthorizationType(facebook: Boolean) {
        setDelayedAttribute(loginSuccessfulEvent, "type", if (facebook) { "facebook" } else { "email" })
    }

    fun setAuthorizationEmail(email: String?) {
        setDelayedAttribute(loginSuccessfulEvent, "email", email)
    }

    fun setAuthorizationFromInvite() {
        setDelayedAttribute(loginSuccessfulEvent, "from invite", true)
    }

    /**
     * Sends and clears the pending login attributes, including the source seeded by
     * startRegistration.
     */
    fun sendAuthorization() {
        sendDelayedEvent(loginSuccessfulEvent)
    }

    /**
     * Passes the button and the previous tab as screen attributes and the optional map as extra
     * attributes, so a caller key 'button' or 'source' would replace them.
     */
    fun tabBarClicked(button: Source, prevSource: Source, analyticsScreenAttributes: Map<String, Any?>? = null) {
        tagEvent("Tab bar", createAttributes("button" to button, "source" to prevSource), analyticsScreenAttributes)
    }

    /**
     * Unlike tabBarClicked, this event carries only the tapped button.
     */
    fun tabBarDropsClicked(button: Source) {
        tagEvent("Tab bar drops", createAttributes("button" to button))
    }

    private val editProfileEvent = "Edit profile"
    /**
     * Writes all six flags as 'false' up front, so the Edit profile event carries every key even
     * for untouched fields; each setter flips its flag when a field changes.
     */
    fun startEditProfile() {
        setEditProfileNicknameEdited(false)
        setEditProfileNameEdited(false)
        setEditProfileSurnameEdited(false)
        setEditProfileGenderEdited(false)
        setEditProfileBirthdayEdited(false)
        setEditProfileEmailEdited(false)
    }

    fun setEditProfileNicknameEdited(edited: Boolean) {
        setDelayedAttribute(editProfileEvent, "nickname edited", edited)
    }

    fun setEditProfileNameEdited(edited: Boolean) {
        setDelayedAttribute(editProfileEvent, "name edited", edited)
    }

    fun setEditProfileSurnameEdited(edited: Boolean) {
        setDelayedAttribute(editProfileEvent, "surname edited", edited)
    }

    fun setEditProfileGenderEdited(edited: Boolean) {
        setDelayedAttribute(editProfileEvent, "gender edited", edited)
    }

    fun setEditProfileBirthdayEdited(edited: Boolean) {
        setDelayedAttribute(editProfileEvent, "birthday edited", edited)
    }

    fun setEditProfileEmailEdited(edited: Boolean) {
        setDelayedAttribute(editProfileEvent, "email edited", edited)
    }

    /**
     * Sends and clears the flags. startEditProfile must run again before the next session, or only
     * the flags set since then are sent.
     */
    fun sendEditProfile() {
        sendDelayedEvent(editProfileEvent)
    }

    /**
     * Builds product-screen attributes with room for three more keys, which
     * addAttributesForBaseStoreAnalyticsScreen fills in.
     */
    fun createAttributesForProductScreen(productId: Long, name: String): MutableMap<String, Any?> {
        return createAttributes(3,"id" to productId, "name" to name)
    }

    /**
     * Mutates and returns the same map. The values are stringified here because the Firebase
     * bundle and e-commerce payloads cast values to String.
     */
    fun addAttributesForBaseStoreAnalyticsScreen(attributes: MutableMap<String, Any?>, store: Boolean, productSource: OrderOrSubscriptionSource?, selectedTab: Source?): Map<String, Any?> {
        attributes["store"] = store.toString()
        attributes["product source"] = productSource?.toString()
        attributes["selected tab"] = selectedTab?.toString()
        return attributes
    }

    /**
     * Serves as both the event name and the attribute name of a pending entry that is never sent.
     * It only carries the current screen source for createAttributesForBaseStoreAnalyticsScreen
     * and is changed through setScreenSource.
     */
    private val screenSource = "screen source"
    /**
     * Reads the current screen source without clearing it, so every store screen built until the
     * next setScreenSource or resetScreenSource reports the same value.
     */
    fun createAttributesForBaseStoreAnalyticsScreen(store: Boolean, productSource: OrderOrSubscriptionSource?, selectedTab: Source?, bundleOfferProduct: BundleOfferProduct?): Map<String, Any?> {
        return createAttributes(
            "store" to store,
            "product source" to productSource,
            "selected tab" to selectedTab,
            "bundle offer product" to bundleOfferProduct,
            "screen source" to getDelayedAttribute(screenSource, screenSource),
        )
    }

    /**
     * The single extra capacity slot leaves room for one key added by the caller.
     */
    fun createAttributesForSubscriptionPremiumInAppScreen(fromOrder: Boolean): Map<String, Any?> {
        return createAttributes(1,"is after order" to fromOrder)
    }

    /**
     * The Rating setters fill one pending entry that sendRating emits and clears. Calling a setter
     * twice keeps only the last value.
     */
    fun setRatingSource(source: RatingSource) {
        setDelayedAttribute("Rating", "source", source)
    }

    fun setRatingStarCount(starCount: Int) {
        setDelayedAttribute("Rating", "stars", starCount)
    }

    fun setRatingButton(button: RatingButton) {
        setDelayedAttribute("Rating", "button", button)
    }

    fun sendRating() {
        sendDelayedEvent("Rating")
    }

    fun subscriptionPremiumTrialJoinClicked() {
        tagEvent("Premium subscriptions trial join click")
    }

    fun subscriptionPremiumTrialAcceptClicked() {
        tagEvent("Premium subscriptions trial accept click")
    }

    /**
     * The plan is reported by its constant name, 'Regular' or 'Trial'.
     */
    fun subscriptionPremiumTrialPlanChanged(plan: SubscriptionPremiumTrialPlan) {
        tagEvent("Premium subscriptions trial plan changed", createAttributes("plan" to plan))
    }

    fun subscriptionPremiumTrialPayButtonClicked(paymentMethod: CheckoutPaymentMethod, plan: SubscriptionPremiumTrialPlan) {
        tagEvent("Premium subscriptions trial pay", createAttributes("payment method" to paymentMethod, "plan" to plan))
    }

    fun subscriptionPremiumTrialSubscribed(paymentMethod: CheckoutPaymentMethod, plan: SubscriptionPremiumTrialPlan, source: OrderOrSubscriptionSource) {
        tagEvent("Premium subscriptions trial success", createAttributes("payment method" to paymentMethod, "plan" to plan, "source" to source))
    }

    fun subscriptionPremiumAnnualJoinClicked() {
        tagEvent("Premium subscriptions annual join click")
    }

    fun subscriptionPremiumHalfAnnualNotTrialJoinClicked() {
        tagEvent("Premium subscriptions half annual not trial join click")
    }

    fun subscriptionPremiumHalfAnnualTrialJoinClicked() {
        tagEvent("Premium subscriptions half annual trial join click")
    }

    fun subscriptionPremiumMonthlyJoinClicked() {
        tagEvent("Premium subscriptions monthly join click")
    }

    /**
     * The plan is reported through the toString of
     * SubscriptionsAnnualPresenter.SubscriptionSelected.
     */
    fun subscriptionPremiumAnnualPlanChanged(plan: SubscriptionsAnnualPresenter.SubscriptionSelected) {
        tagEvent("Premium subscriptions annual plan changed", createAttributes("plan" to plan))
    }

    fun subscriptionPremiumAnnualPayButtonClicked(paymentMethod: CheckoutPaymentMethod, plan: SubscriptionsAnnualPresenter.SubscriptionSelected) {
        tagEvent("Premium subscriptions annual pay", createAttributes("payment method" to paymentMethod, "plan" to plan))
    }

    fun subscriptionPremiumAnnualSubscribed(paymentMethod: CheckoutPaymentMethod, plan: SubscriptionsAnnualPresenter.SubscriptionSelected, source: OrderOrSubscriptionSource) {
        tagEvent("Premium subscriptions annual success", createAttributes("payment method" to paymentMethod, "plan" to plan, "source" to source))
    }

    fun subscriptionPremiumLifetimePayButtonClicked(paymentMethod: CheckoutPaymentMethod) {
        tagEvent("Premium subscription lifetime pay", createAttributes("payment method" to paymentMethod))
    }

    fun subscriptionPremiumLifetimeSubscribed(paymentMethod: CheckoutPaymentMethod) {
        tagEvent("Premium subscription lifetime success", createAttributes("payment method" to paymentMethod))
    }

    fun subscriptionPremiumFullPayButtonClicked(paymentMethod: CheckoutPaymentMethod) {
        tagEvent("Premium full subscription pay", createAttributes("payment method" to paymentMethod))
    }

    fun subscriptionPremiumFullSubscribed(paymentMethod: CheckoutPaymentMethod, source: OrderOrSubscriptionSource) {
        tagEvent("Premium full subscription success", createAttributes("payment method" to paymentMethod, "source" to source))
    }

    fun wdTopProductClicked() {
        tagEvent("wd top product clicked")
    }

    fun wdBottomProductClicked() {
        tagEvent("wd bottom product clicked")
    }

    fun wdSpecialProductClicked() {
        tagEvent("wd special product clicked")
    }

    /**
     * The offset is sent as text, for example 2 becomes '2'.
     */
    fun wdCarouselScrolledToPrevious(offsetFromCurrent: Int) {
        tagEvent("wd carousel scrolled to previous", createAttributes("offset from current" to offsetFromCurrent))
    }

    fun wdCarouselScrolledToNext(offsetFromCurrent: Int) {
        tagEvent("wd carousel scrolled to next", createAttributes("offset from current" to offsetFromCurrent))
    }

    fun wdWeeklyProductsScrolledToBottom() {
        tagEvent("wd weekly scrolled to bottom")
    }

    /**
     * Order details has no entry in screens, so it is tagged directly by name.
     */
    fun goToOrderDetailsScreen() {
        tagScreen("Order details screen")
    }

    /**
     * Card maps to 'credit card', and every other method, Free included, maps to 'google pay'. The
     * subscription is reported through its toString and may be null.
     */
    fun threeDSecureAuthenticationStart(
        source: Source,
        isSetupIntent: Boolean,
        paymentMethod: CheckoutPaymentMethod,
        checkoutPlanSubscriptionId: SubscriptionCreate.Subscription?
    ) {
        tagEvent("ThreeD Secure auth start", createAttributes(
            "setup intent" to isSetupIntent,
            "payment method" to if (paymentMethod == CheckoutPaymentMethod.Card) { "credit card" } else { "google pay" },
            "source" to source,
            "subscription" to checkoutPlanSubscriptionId,
        ))
    }

    /**
     * The numeric result is translated by get3DSecureOutcome when present and left null otherwise;
     * status and error are stringified or left null.
     */
    fun threeDSecureAuthenticationResult(
        source: Source,
        isSetupIntent: Boolean,
        paymentMethod: CheckoutPaymentMethod,
        checkoutPlanSubscriptionId: SubscriptionCreate.Subscription?,
        result: Int?,
        status: StripeIntent.Status?,
        error: String? = null
    ) {
        tagEvent("ThreeD Secure auth result", createAttributes(
            "setup intent" to isSetupIntent,
            "payment method" to if (paymentMethod == CheckoutPaymentMethod.Card) { "credit card" } else { "google pay" },
            "source" to source,
            "subscription" to checkoutPlanSubscriptionId,
            "outcome" to result?.let { get3DSecureOutcome(it) },
            "status" to status,
            "error" to error,
        ))
    }

    /**
     * Maps the numeric outcome to a label: 1 gives 'succeeded', 4 gives 'timedout', and any other
     * value, such as 0 or 7, gives 'unknown'.
     */
    private fun get3DSecureOutcome(result: Int): String {
        return when (result) {
            1 -> "succeeded"
            2 -> "failed"
            3 -> "canceled"
            4 -> "timedout"
            else -> "unknown"
        }
    }

    /**
     * Pending entry that holds the card-add source. cardAdd and cardAddError read it without
     * clearing it, and sendCardAdded emits and clears it, so those reads must happen before
     * sendCardAdded.
     */
    private val cardAddedEvent = "Card added"
    fun startCardAdded(source: CardAddedSource) {
        setDelayedAttribute(cardAddedEvent, "source", source)
    }

    fun cardAdd(valid: Boolean) {
        // The source is read, not consumed, so repeated validation attempts all report it.
        tagEvent("Card add", createAttributes("source" to getDelayedAttribute(cardAddedEvent, "source"), "card valid" to valid))
    }

    fun sendCardAdded() {
        sendDelayedEvent(cardAddedEvent)
    }

    fun cardAddError(message: String) {
        tagEvent("Card add error", createAttributes("message" to message, "source" to getDelayedAttribute(cardAddedEvent, "source")))
    }

    fun onSubscriptionPaymentFailedNextClicked(valid: Boolean) {
        tagEvent("Subscription payment failed next", createAttributes("card valid" to valid))
    }

    fun onSubscriptionPaymentFailedChargeSuccessful() {
        tagEvent("Subscription payment failed charge successful")
    }

    fun weeklyDropCloseClicked() {
        tagEvent("weekly drop close")
    }

    fun dropProductBuyClicked() {
        tagEvent("drop product buy click")
    }

    fun storeProductBuyClicked() {
        tagEvent("store product buy click")
    }

    @Suppress("unused")
    fun notificationReceived(remoteMessage: RemoteMessage) {
        // The outer createAttributes merges the computed fields with remoteMessage.data, and data
        // keys come later, so they replace computed ones on collision. Priorities other than the
        // three named constants fall back to their number as text. markDelayedAsEnded false skips
        // any pending entry under this name.
        tagEvent("push notification received", createAttributes(
            createAttributes(
                "type" to remoteMessage.data["type"],
                "priority" to when (remoteMessage.getPriority()) {
                    RemoteMessage.PRIORITY_UNKNOWN -> "unknown"
                    RemoteMessage.PRIORITY_HIGH -> "high"
                    RemoteMessage.PRIORITY_NORMAL -> "normal"
                    else -> remoteMessage.getPriority().toString()
                },
                "original priority" to when (remoteMessage.getOriginalPriority()) {
                    RemoteMessage.PRIORITY_UNKNOWN -> "unknown"
                    RemoteMessage.PRIORITY_HIGH -> "high"
                    RemoteMessage.PRIORITY_NORMAL -> "normal"
                    else -> remoteMessage.getOriginalPriority().toString()
                },
                "sent time" to remoteMessage.sentTime,
                "ttl" to remoteMessage.ttl
            ),
            remoteMessage.data
        ), markDelayedAsEnded = false)
    }

    @Suppress("unused")
    fun notificationWeeklyDropImageLoaded() {
        tagEvent("push notification DD image loaded")
    }

    fun sendLogout(manually: Boolean) {
        tagEvent("event.Logout", createAttributes("manually" to manually))
    }

    @Suppress("unused")
    fun bonusPointsAdded() {
        tagEvent("Bonus points added")
    }

    fun forgotPasswordClicked() {
        tagEvent("Forgot password click")
    }

    /**
     * Pending entry for the country change: startStoreChange records where the change began, and
     * sendStoreChanged adds the rest, then emits and clears the entry.
     */
    private val storeChangeEvent = "Country changed"
    fun startStoreChange(source: Source) {
        setDelayedAttribute(storeChangeEvent, "source", source)
    }

    /**
     * A null store or currency is stored as a null value, so those keys are still sent, with null
     * values. Without a prior startStoreChange the event still goes out, only without 'source'.
     */
    fun sendStoreChanged(store: ProfileType.Store?, currency: String?, method: StoreChangeMethod) {
        setDelayedAttribute(storeChangeEvent, "country", store)
        setDelayedAttribute(storeChangeEvent, "currency", currency)
        setDelayedAttribute(storeChangeEvent, "method", method)
        sendDelayedEvent(storeChangeEvent)
    }

    fun smsInviteContactsCloseClicked() {
        tagEvent("closeSMSContactsPicker")
    }

    /**
     * The manually flag is reported under the key 'active'; all counts and percentages are sent as
     * text.
     */
    fun smsInviteContactsInviteClicked(manually: Boolean, chosenContactsNumber: Int, numberChangedContacts: Int, numberUncheckedContacts: Int, numberAddedContacts: Int, percentChangedContacts: Int, percentUncheckedContacts: Int, percentAddedContacts: Int) {
        tagEvent("inviteSMSContactsPicker", createAttributes(
            "active" to manually,
            "contacts number" to chosenContactsNumber,
            "number changed contacts" to numberChangedContacts,
            "number unchecked contacts" to numberUncheckedContacts,
            "number added contacts" to numberAddedContacts,
            "percent changed contacts" to percentChangedContacts,
            "percent unchecked contacts" to percentUncheckedContacts,
            "percent added contacts" to percentAddedContacts
        ))
    }

    /**
     * Defers to smsInviteContactsStatAction through CommonUtils.ensureMainThread, passing this
     * instance along.
     */
    fun smsInviteContactsStat(stat: Stat) {
        CommonUtils.ensureMainThread { smsInviteContactsStatAction(stat, this@Analytics) }
    }

    /**
     * The caller's screen attributes are the whole payload; tagEvent adds the base attributes.
     */
    fun deliveryAddressCountryChanged(analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Delivery address country changed", analyticsScreenAttributes)
    }

    fun deliveryAddressStateChanged(analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Delivery address state changed", analyticsScreenAttributes)
    }

    fun deliveryAddressNextClicked(analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Delivery address next", analyticsScreenAttributes)
    }

    /**
     * Builds the attribute map shared by the checkout events. The plan contributes only its id and
     * the currency only its code. Each value is stringified, so a price of 12.50 is sent as
     * '12.50' and a null stays null. subscriptionOnOrderIsChecked is reported under two keys.
     */
    fun createCheckoutAttributes(checkoutPaymentMethod: CheckoutPaymentMethod?, checkoutPlan: PremiumSubscription?, checkoutBonusPointsUsed: Boolean?, lastKnownBonusPointsBalance: Int?, subscriptionOnOrderIsChecked: Boolean?, flash24hActive: Boolean, checkoutPrice: BigDecimal?, currency: Currency, orderCreated: Boolean, subscriptionCreated: Boolean, cardsExist: Boolean, googlePayWithCardAvailableAndShown: Boolean?, itemsCount: Int?): Map<String, Any?> = createAttributes(
        "payment method" to checkoutPaymentMethod,
        "subscription" to checkoutPlan?.id,
        "bonus points used" to checkoutBonusPointsUsed,
        "bonus points" to lastKnownBonusPointsBalance,
        "subscription on order selected" to subscriptionOnOrderIsChecked,
        "subscription on order selected 2" to subscriptionOnOrderIsChecked,
        "flash 24h active" to flash24hActive,
        "price" to checkoutPrice,
        "currency" to currency.code,
        "order created" to orderCreated,
        "subscription created" to subscriptionCreated,
        "card exists" to cardsExist,
        "gpay exists with card" to googlePayWithCardAvailableAndShown,
        "items count" to itemsCount,
    )

    /**
     * Variant for the spin-and-win checkout: it has no bonus-point keys, and 'is buy 2 items' is
     * fixed to 'true'.
     */
    fun createCheckoutSpinAndWinAttributes(checkoutPaymentMethod: CheckoutPaymentMethod?, checkoutPlan: PremiumSubscription?, subscriptionOnOrderIsChecked: Boolean?, checkoutPrice: BigDecimal?, currency: Currency, orderCreated: Boolean, subscriptionCreated: Boolean, cardsExist: Boolean, googlePayWithCardAvailableAndShown: Boolean?, itemsCount: Int?, buy2ItemsDiscountInDollars: Int?): Map<String, Any?> = createAttributes(
        "payment method" to checkoutPaymentMethod,
        "subscription" to checkoutPlan?.id,
        "subscription on order selected" to subscriptionOnOrderIsChecked,
        "price" to checkoutPrice,
        "currency" to currency.code,
        "order created" to orderCreated,
        "subscription created" to subscriptionCreated,
        "card exists" to cardsExist,
        "gpay exists with card" to googlePayWithCardAvailableAndShown,
        "items count" to itemsCount,
        "is buy 2 items" to true,
        "buy2ItemsDiscountInDollars" to buy2ItemsDiscountInDollars,
    )

    /**
     * Tagged as a screen although it has no entry in screens; the discount is passed as screen
     * attributes.
     */
    fun checkoutSpinAndWinShown(buy2ItemsDiscountInDollars: Int?) {
        tagScreen("Checkout spin and win", createAttributes("buy2ItemsDiscountInDollars" to buy2ItemsDiscountInDollars))
    }

    /**
     * The checkout map goes in as screen attributes and the screen map as extra attributes. Both
     * are merged, with screen keys replacing checkout keys on collision.
     */
    fun checkoutPayButtonClicked(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout pay", checkoutAttributes, analyticsScreenAttributes)
    }

    /**
     * Pending entry for the payment-methods sheet. checkoutPaymentsMethodsSheetShown seeds three
     * false flags, the click methods flip one to true, and checkoutPaymentsMethodsSheetDismissed
     * tags this same name, which merges and clears the flags. Example: shown, then gpay clicked,
     * then dismissed gives 'card clicked' 'false', 'gpay clicked' 'true' and 'card add clicked'
     * 'false'.
     */
    private val checkoutPaymentsMethodsSheetDismissedEvent = "Checkout payment methods sheet dismissed"
    fun checkoutPaymentsMethodsSheetShown() {
        setDelayedAttribute(checkoutPaymentsMethodsSheetDismissedEvent, "card clicked", false)
        setDelayedAttribute(checkoutPaymentsMethodsSheetDismissedEvent, "gpay clicked", false)
        setDelayedAttribute(checkoutPaymentsMethodsSheetDismissedEvent, "card add clicked", false)
    }

    /**
     * The three maps are merged in order, so checkout keys replace the sheet fields and screen
     * keys replace both. tagEvent then lays the result over the pending click flags. If the sheet
     * was never marked shown, only these attributes are sent.
     */
    fun checkoutPaymentsMethodsSheetDismissed(manually: Boolean, cardsCount: Int?, googlePayAvailable: Boolean?, checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent(checkoutPaymentsMethodsSheetDismissedEvent, createAttributes(
            createAttributes(
                "manually" to manually,
                "cards count" to cardsCount,
                "gpay visible" to googlePayAvailable,
            ),
            checkoutAttributes,
            analyticsScreenAttributes
        ))
    }

    /**
     * Tags the click first, then marks the flag that the later dismissal event will carry.
     */
    fun checkoutCardOnOtherMethodClicked(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout card on other method sheet", checkoutAttributes, analyticsScreenAttributes)
        setDelayedAttribute(checkoutPaymentsMethodsSheetDismissedEvent, "card clicked", true)
    }

    fun checkoutGooglePayOnOtherMethodClicked(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout gpay on other method sheet", checkoutAttributes, analyticsScreenAttributes)
        setDelayedAttribute(checkoutPaymentsMethodsSheetDismissedEvent, "gpay clicked", true)
    }

    fun checkoutCardAddOnOtherMethodClicked(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout card add on other method sheet", checkoutAttributes, analyticsScreenAttributes)
        setDelayedAttribute(checkoutPaymentsMethodsSheetDismissedEvent, "card add clicked", true)
    }

    fun checkoutPayWithOtherMethodButtonClicked(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout pay with other method", checkoutAttributes, analyticsScreenAttributes)
    }

    /**
     * Tags the order event, then reports an AppMetrica purchase. With no cart, productId,
     * productForCheckout and orderSource must all be non-null, and a single line is built from the
     * product totals. With a cart, one line is built per item. Every product shares one payload of
     * base attributes, while the order payload carries the checkout and screen attributes, all
     * with sanitized keys.
     */
    fun checkoutOrderCreated(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>, priceWithoutDiscounts: Boolean, orderId: Long, orderSource: OrderOrSubscriptionSource?, cartContentForCheckout: CartContentForCheckoutResponse?, productId: Long?, productForCheckout: CheckoutForProductResponse?, currency: Currency) {
        tagEvent("Checkout order created", checkoutAttributes, analyticsScreenAttributes)

        val productList = ArrayList<ECommerceCartItem>()
        // Built once and reused for every line, so all products carry identical base attributes.
        val payload = preparePayloadForEcommerce(populateBaseAttributes())

        // Single-product purchase: the original price comes from getTotalPriceWithoutDiscounts,
        // the actual price and the line amount from totalPrice, and the category path holds only
        // the order source's name. The quantity is 1.
        if (cartContentForCheckout == null) {
            productList.add(
                ECommerceCartItem(
                    ECommerceProduct(productId!!.toString())
                        .setName(productForCheckout!!.name)
                        .setOriginalPrice(
                            ECommercePrice(
                                ECommerceAmount(
                                    productForCheckout.getTotalPriceWithoutDiscounts(priceWithoutDiscounts),
                                    currency.code
                                )
                            )
                        )
                        .setActualPrice(
                            ECommercePrice(
                                ECommerceAmount(
                                    productForCheckout.totalPrice,
                                    currency.code
                                )
                            )
                        )
                        .setCategoriesPath(
                            listOf(
                                orderSource!!.toString()
                            )
                        )
                        .setPayload(payload),
                    ECommercePrice(
                        ECommerceAmount(
                            productForCheckout.totalPrice,
                            currency.code
                        )
                    ),
                    BigDecimal("1")
                )
            )
        } else {
            // Each item's price adds the cart's per-item delivery and handling fees to the item
            // subtotal, and the actual price also subtracts the per-item discount. Example:
            // subtotal 20.00, delivery 5.00, handling 1.00 and discount 3.00 give an original
            // price of 26.00 and an actual price and line amount of 23.00. Each line has quantity
            // 1, and items without a category are filed under 'cart'.
            for (item in cartContentForCheckout.items_) {
                productList.add(
                    ECommerceCartItem(
                        ECommerceProduct(item.product.id.toString())
                            .setName(item.product.name)
                            .setOriginalPrice(
                                ECommercePrice(
                                    ECommerceAmount(
                                        item.product.subtotalPrice.add(cartContentForCheckout.itemDeliveryPrice).add(cartContentForCheckout.itemHandlingFeePrice),
                                        currency.code
                                    )
                                )
                            )
                            .setActualPrice(
                                ECommercePrice(
                                    ECommerceAmount(
                                        item.product.subtotalPrice.add(cartContentForCheckout.itemDeliveryPrice).add(cartContentForCheckout.itemHandlingFeePrice)
                                            .subtract(cartContentForCheckout.getItemDiscountsPrice(priceWithoutDiscounts)),
                                        currency.code
                                    )
                                )
                            )
                            .setCategoriesPath(
                                listOf(
                                    item.category?.name ?: "cart")
                            )
                            .setPayload(payload),
                        ECommercePrice(
                            ECommerceAmount(
                                item.product.subtotalPrice.add(cartContentForCheckout.itemDeliveryPrice).add(cartContentForCheckout.itemHandlingFeePrice).subtract(cartContentForCheckout.getItemDiscountsPrice(priceWithoutDiscounts)),
                                currency.code
                            )
                        ),
                        BigDecimal("1")
                    )
                )
            }
        }
        // Purchase event keyed by the order id as text. Its payload values must be strings or
        // null, which createAttributes guarantees by stringifying them.
        val ecommerceEvent = ECommerceEvent.purchaseEvent(
            ECommerceOrder(
                orderId.toString(),
                productList
            )
                .setPayload(
                    preparePayloadForEcommerce(
                        createAttributes(checkoutAttributes, analyticsScreenAttributes)
                    )
                )
        )
        AppMetrica.reportECommerce(ecommerceEvent)
    }

    /**
     * The payment method is sent as extra attributes on top of the screen map.
     */
    fun checkoutSubscriptionCreated(paymentMethod: CheckoutPaymentMethod, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout subscription created", createAttributes("payment method" to paymentMethod), analyticsScreenAttributes)
    }

    @Suppress("unused")
    fun checkoutGooglePayError(errorMap: Map<String, Any?>?, checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout google pay error", createAttributes(errorMap, checkoutAttributes, analyticsScreenAttributes))
    }

    fun checkoutGooglePayCancelled(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout google pay cancelled", checkoutAttributes, analyticsScreenAttributes)
    }

    fun checkoutBackClicked(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout back", checkoutAttributes, analyticsScreenAttributes)
    }

    fun checkoutOrderError(message: String, checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        // A 'message' key is replaced if the checkout or screen attributes carry one, because
        // later maps win in createAttributes.
        tagEvent("Checkout order error", createAttributes(createAttributes("message" to message), checkoutAttributes, analyticsScreenAttributes))
    }

    fun checkoutSubscriptionError(message: String, checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Checkout subscription error", createAttributes(createAttributes("message" to message), checkoutAttributes, analyticsScreenAttributes))
    }

    /**
     * Only the plan's id is reported, under 'plan id', next to the payment method and the
     * subscription-on-order choice.
     */
    fun checkoutSubscriptionPaymentStart(analyticsScreenAttributes: Map<String, Any?>, paymentMethod: CheckoutPaymentMethod, plan: PremiumSubscription, subscriptionOnOrderIsChecked: Boolean?) {
        tagEvent("Checkout subscription payment start", createAttributes("payment method" to paymentMethod, "plan id" to plan.id, "subscription on order selected" to subscriptionOnOrderIsChecked), analyticsScreenAttributes)
    }

    /**
     * Attribute map for the bundle offer. Here the card flag is keyed 'is card exists', while the
     * checkout maps use 'card exists'.
     */
    fun createSubscriptionBundleAttributes(currency: Currency, orderCreated: Boolean, subscriptionCreated: Boolean, cardsExist: Boolean): Map<String, Any?> = createAttributes(
        "currency" to currency.code,
        "order created" to orderCreated,
        "subscription created" to subscriptionCreated,
        "is card exists" to cardsExist,
    )

    fun subscriptionBundlePayButtonClicked(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Subscription bundle pay", checkoutAttributes, analyticsScreenAttributes)
    }

    fun subscriptionBundleOrderCreated(checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Subscription bundle order created", checkoutAttributes, analyticsScreenAttributes)
    }

    fun subscriptionBundleSubscriptionCreated(analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Subscription bundle subscription created", analyticsScreenAttributes)
    }

    fun subscriptionBundleOrderError(message: String, checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Subscription bundle order error", createAttributes(
            createAttributes("message" to message),
            checkoutAttributes,
            analyticsScreenAttributes
        ))
    }

    fun subscriptionBundleSubscriptionError(message: String, checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Subscription bundle subscription error", createAttributes(
            createAttributes("message" to message),
            checkoutAttributes,
            analyticsScreenAttributes
        ))
    }

    fun subscriptionBundleSubscriptionPaymentStart(analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Subscription bundle subscription payment start", analyticsScreenAttributes)
    }

    /**
     * Stringifies the flag, so a null subscription state is sent as null.
     */
    fun createLifestyleTabBarAttributes(subscribed: Boolean?): Map<String, Any?> = createAttributes("lifestyle subscribed" to subscribed)

    fun lifestyleBannerClicked(subscribed: Boolean?) {
        tagEvent("Lifestyle banner click", createAttributes("subscribed" to subscribed))
    }

    fun lifestyleShown(subscribed: Boolean?) {
        tagEvent("Lifestyle", createAttributes("subscribed" to subscribed))
    }

    fun lifestyleMainShown() {
        tagScreen("Lifestyle main")
    }

    /**
     * Its 'is authorized' value is replaced by the injector's authorization state when the map
     * passes through tagEvent, since base attributes are written last.
     */
    fun createLifestyleSubscriptionAttributes(checkoutPaymentMethod: CheckoutPaymentMethod?, userAuthorized: Boolean, googlePayWithCardsVisible: Boolean?, cardsExist: Boolean): Map<String, Any?> = createAttributes(
        "payment method" to checkoutPaymentMethod,
        "is authorized" to userAuthorized,
        "gpay exists with card" to googlePayWithCardsVisible,
        "card exists" to cardsExist,
    )

    fun lifestyleSubscriptionPayButtonClicked(checkoutAttributes: Map<String, Any?>) {
        tagEvent("Lifestyle subscription pay", checkoutAttributes)
    }

    fun lifestyleSubscriptionCreated(checkoutAttributes: Map<String, Any?>) {
        tagEvent("Lifestyle subscription created", checkoutAttributes)
    }

    fun lifestyleSubscriptionError(message: String, checkoutAttributes: Map<String, Any?>) {
        // The message goes in as screen attributes and the checkout map as extra attributes, so a
        // 'message' key in checkoutAttributes would replace it.
        tagEvent("Lifestyle subscription error", createAttributes("message" to message), checkoutAttributes)
    }

    /**
     * Tags the click now and stores name and currency for the later success event, which
     * sendUnsubscribeSuccess emits and clears. Without this call first, no success event is sent.
     */
    fun profileUnsubscribeClicked(subscriptionName: String?, currencyCode: String) {
        tagEvent("Profile unsubscribe", createAttributes("name" to subscriptionName, "currency" to currencyCode))
        setDelayedAttribute("Unsubscribe success", "name", subscriptionName)
        setDelayedAttribute("Unsubscribe success", "currency", currencyCode)
    }

    fun sendUnsubscribeSuccess() {
        sendDelayedEvent("Unsubscribe success")
    }

    fun subscriptionEmailConfirmationUnsubscribeClicked() {
        tagEvent("Subscription email confirmation unsubscribe clicked")
    }

    fun subscriptionUnsubscribeTrialUnsubscribeClicked() {
        tagEvent("Subscription unsubscribe trial unsubscribe clicked")
    }

    fun subscriptionUnsubscribeTrialAcceptOfferClicked() {
        tagEvent("Subscription unsubscribe trial accept offer clicked")
    }

    fun subscriptionUnsubscribeTrialAcceptOfferSuccess() {
        tagEvent("Subscription unsubscribe trial accept offer success")
    }

    fun inviteFriendsInviteClicked() {
        tagEvent("Invite friends invite click")
    }

    fun inviteFriendsRegisterClicked() {
        tagEvent("Invite friends register click")
    }

    fun inviteFriendsLoginClicked() {
        tagEvent("Invite friends login click")
    }

    fun inviteFriendsOnboardingLinkCheckError() {
        tagEvent("Invite friends onboarding link check error")
    }

    fun inviteFriendsOnboardingRegisterClicked() {
        tagEvent("Invite friends onboarding register click")
    }

    fun inviteFriendsOnboardingLaterClicked() {
        tagEvent("Invite friends onboarding later click")
    }

    fun inviteFriendsOnboardingDialogShown() {
        tagEvent("Invite friends onboarding dialog shown")
    }

    fun inviteFriendsOnboardingDialogSpendClicked() {
        tagEvent("Invite friends onboarding dialog spend clicked")
    }

    fun inviteFriendsReferralRegisteredDialogShown() {
        tagEvent("Invite friends referral registered dialog shown")
    }

    fun inviteFriendsReferralRegisteredDialogSpendClicked() {
        tagEvent("Invite friends referral registered dialog spend clicked")
    }

    /**
     * Snapshot of which profile bonus banners are visible, sent as one event with every flag
     * stringified.
     */
    fun profileBannerBonusesShown(
        currentPresenterBannerInviteFriendsVisible: Boolean,
        currentPresenterBannerInviteFriendsReferralRegisteredVisible: Boolean,
        currentPresenterBannerInviteFriendsRegisterToGetBonusPointsVisible: Boolean,
        currentPresenterBannerNotificationsPermissionBonusesVisible: Boolean,
        currentPresenterBannerSpinAndWinBonusesVisible: Boolean,
        authorized: Boolean,
    ) {
        tagEvent("Profile banner bonuses shown", createAttributes(
            "banner invite friends visible" to currentPresenterBannerInviteFriendsVisible,
            "invite friends referral registered" to currentPresenterBannerInviteFriendsReferralRegisteredVisible,
            "invite friends register to get bonus points" to currentPresenterBannerInviteFriendsRegisterToGetBonusPointsVisible,
            "banner notifications permission bonuses visible" to currentPresenterBannerNotificationsPermissionBonusesVisible,
            "banner spin and win bonuses visible" to currentPresenterBannerSpinAndWinBonusesVisible,
            "authorized" to authorized
        ))
    }

    /**
     * Ids of weekly-drop products already reported by productCardViewed during this instance's
     * life. The set only grows, so each id is reported at most once per instance.
     */
    private val productCardsViewed = HashSet<Long>()
    /**
     * Reports an AppMetrica product-details view. productInStore is used when present; otherwise
     * weeklyDropProduct must be non-null. The category path holds productSource's name when given,
     * else categoryName, which may itself be null. This method neither reads nor updates
     * productCardsViewed.
     */
    fun productScreenOpened(productInStore: ProductInStore?, weeklyDropProduct: WeeklyDropProduct?, productSource: OrderOrSubscriptionSource?, categoryName: String?) {
        val eCommerceProduct: ECommerceProduct = if (productInStore == null) {
            ECommerceProduct(weeklyDropProduct!!.id.toString())
                .setName(weeklyDropProduct.name)
        } else {
            ECommerceProduct(productInStore.id.toString())
                .setName(productInStore.name)
        }

        var categoryNameToSend = categoryName
        productSource?.toString()?.let {
            categoryNameToSend = it
        }
        val ecommerceEvent = ECommerceEvent.showProductDetailsEvent(eCommerceProduct.setCategoriesPath(
            listOf(
                categoryNameToSend
            )
        ).setPayload(preparePayloadForEcommerce(populateBaseAttributes())), null)
        AppMetrica.reportECommerce(ecommerceEvent)
    }

    /**
     * Reports a weekly-drop product card once per id; a repeat call returns before any reporting.
     */
    fun productCardViewed(weeklyDropProduct: WeeklyDropProduct, productSource: OrderOrSubscriptionSource) {
        if (productCardsViewed.contains(weeklyDropProduct.id)) {
            return
        }
        val eCommerceProduct: ECommerceProduct = ECommerceProduct(weeklyDropProduct.id.toString())
                .setName(weeklyDropProduct.name)
                .setCategoriesPath(
            listOf(
                productSource.toString()
            )
        ).setPayload(preparePayloadForEcommerce(populateBaseAttributes()))
        // Every card view is attributed to a screen named 'Drops'.
        val ecommerceEvent = ECommerceEvent.showProductCardEvent(eCommerceProduct, ECommerceScreen().setName("Drops"))
        // The id is recorded before the e-commerce report and the plain 'Drop product card viewed'
        // event are sent.
        productCardsViewed.add(weeklyDropProduct.id)
        AppMetrica.reportECommerce(ecommerceEvent)
        tagEvent("Drop product card viewed", createAttributes("name" to weeklyDropProduct.name, "id" to weeklyDropProduct.id, "source" to productSource.toString()))
    }

    /**
     * Tags the add event, then reports an AppMetrica add-to-cart line with quantity 1 and a zero
     * price in the given currency. productInStore is used when present; otherwise cartItemProduct
     * must be non-null.
     */
    fun cartProductAddClicked(source: Source, productInStore: ProductInStore?, cartItemProduct: CartContentForCheckoutResponse.Item.Product?, categoryName: String, buy2ItemsDiscountInDollars: Int? = null, productsInCartCount: Int? = null, currency: Currency) {
        tagEvent("Cart product add", createAttributes("source" to source, "buy 2 items discount" to buy2ItemsDiscountInDollars, "buy 2 items products in cart" to productsInCartCount))

        val productToSend: ECommerceProduct = if (productInStore == null) {
            ECommerceProduct(cartItemProduct!!.id.toString())
                .setName(cartItemProduct.name)
        } else {
            ECommerceProduct(productInStore.id.toString())
                .setName(productInStore.name)
        }
        val ecommerceEvent = ECommerceEvent.addCartItemEvent(ECommerceCartItem(productToSend.setCategoriesPath(
            listOf(
                categoryName
            )
        ).setPayload(preparePayloadForEcommerce(populateBaseAttributes())), ECommercePrice(ECommerceAmount(BigDecimal("0"), currency.code)), BigDecimal("1")))
        AppMetrica.reportECommerce(ecommerceEvent)
    }

    /**
     * Same shape as the add report: quantity 1 and a zero price, keyed by the cart item's id. The
     * plain event carries no attributes of its own.
     */
    fun cartProductRemoveClicked(cartItem: CartContentForCheckoutResponse.Item.Product, categoryName: String, currency: Currency) {
        tagEvent("Cart product remove")

        val productToSend: ECommerceProduct = ECommerceProduct(cartItem.id.toString())
                .setName(cartItem.name)
        val ecommerceEvent = ECommerceEvent.removeCartItemEvent(ECommerceCartItem(productToSend.setCategoriesPath(
            listOf(
                categoryName
            )
        ).setPayload(preparePayloadForEcommerce(populateBaseAttributes())), ECommercePrice(ECommerceAmount(BigDecimal("0"), currency.code)), BigDecimal("1")))
        AppMetrica.reportECommerce(ecommerceEvent)
    }

    fun cartProductProceedClicked(source: Source) {
        tagEvent("Cart product proceed", createAttributes("source" to source))
    }

    fun cartProductRemoveAllClicked() {
        tagEvent("Cart product remove all")
    }

    fun cartNextClicked() {
        tagEvent("Cart next")
    }

    fun subscriptionOnOrderCartGetDiscountClicked() {
        tagEvent("Subscription on order cart get discount")
    }

    fun subscriptionOnOrderCartLoseDiscountClicked() {
        tagEvent("Subscription on order cart lose discount")
    }

    fun subscriptionOnOrderCartAddPremiumMembershipChecked() {
        tagEvent("Subscription on order cart premium membership added")
    }

    fun subscriptionOnOrderCartDialogShown() {
        tagEvent("Subscription on order cart dialog shown")
    }

    fun subscriptionOnOrderCartInfoDialogShown() {
        tagEvent("Subscription on order cart info dialog shown")
    }

    fun subscriptionOnOrderCheckoutGetDiscountDialogShown() {
        tagEvent("Subscription on order checkout get discount dialog shown")
    }

    fun subscriptionOnOrderCheckoutGetDiscountGetClicked() {
        tagEvent("Subscription on order checkout get discount get clicked")
    }

    fun subscriptionOnOrderCheckoutGetDiscountLoseClicked() {
        tagEvent("Subscription on order checkout get discount lose clicked")
    }

    /**
     * The flag is sent as 'pay with other method' on the shown, get and lose events alike.
     */
    fun subscriptionOnOrderCheckoutInstantDiscountDialogShown(payWithOtherMethod: Boolean) {
        tagEvent("Subscription on order checkout instant discount dialog shown", createAttributes("pay with other method" to payWithOtherMethod))
    }

    fun subscriptionOnOrderCheckoutInstantDiscountGetClicked(payWithOtherMethod: Boolean) {
        tagEvent("Subscription on order checkout instant discount get clicked", createAttributes("pay with other method" to payWithOtherMethod))
    }

    fun subscriptionOnOrderCheckoutInstantDiscountLoseClicked(payWithOtherMethod: Boolean) {
        tagEvent("Subscription on order checkout instant discount lose clicked", createAttributes("pay with other method" to payWithOtherMethod))
    }

    /**
     * Merges the hint flag, the checkout map and the screen map; later maps win on duplicate keys.
     */
    fun subscriptionOnOrderCheckoutAddPremiumMembershipChecked(hintWasShown: Boolean, checkoutAttributes: Map<String, Any?>, analyticsScreenAttributes: Map<String, Any?>) {
        tagEvent("Subscription on order checkout premium membership added", createAttributes(
            createAttributes("is hint shown" to hintWasShown),
            checkoutAttributes,
            analyticsScreenAttributes
        ))
    }

    fun subscriptionOnOrderCheckoutInfoDialogShown() {
        tagEvent("Subscription on order checkout info dialog shown")
    }

    /**
     * The activation state is sent as 'true' or 'false' on the banner and dialog events.
     */
    fun flashSale24HoursBannerShown(activated: Boolean) {
        tagEvent("Flash 24h banner shown", createAttributes("activated" to activated))
    }

    fun flashSale24HoursBannerClicked(activated: Boolean) {
        tagEvent("Flash 24h banner clicked", createAttributes("activated" to activated))
    }

    fun flashSale24HoursDialogShown(activated: Boolean) {
        tagEvent("Flash 24h dialog shown", createAttributes("activated" to activated))
    }

    fun flashSale24HoursDialogActivateClicked() {
        tagEvent("Flash 24h dialog activate clicked")
    }

    fun flashSale24HoursDialogGoShoppingClicked() {
        tagEvent("Flash 24h dialog go shopping clicked")
    }

    fun updateApplicationUpdateClicked() {
        tagEvent("Update application update clicked")
    }

    /**
     * These event names double as pending-entry keys for the notification-permission flows. The
     * first dialog's entry holds source, state and 'go to settings' and is kept, not cleared, so
     * every later click, system-prompt and follow-up dialog event in the flow can copy those
     * values. Each follow-up dialog keeps its own 'state' under its own name.
     */
    private val notificationsPermissionDialogShownEvent = "Notifications permission with bonuses dialog shown"
    private val notificationsPermissionTrackOrderDialogShownEvent = "Notifications permission with bonuses track order dialog shown"
    private val notificationsPermissionThanksForEnablingDialogShownEvent = "Notifications permission with bonuses thanks dialog shown"
    private val notificationsPermissionCoinsUnlockedDialogShownEvent = "Notifications permission with bonuses coins unlocked dialog shown"
    private val notificationsPermissionTrackOrderThanksDialogShownEvent = "Notifications permission with bonuses track order thanks dialog shown"
    /**
     * Click and state values for the permission dialogs; each is reported by its constant name.
     */
    enum class NotificationsPermissionDialogClick {
        Enable,
        GoToSettings,
        Cancel,
        Dismiss,
    }
    enum class NotificationsPermissionTrackOrderDialogState {
        Allow,
        EnableInSettings,
    }
    enum class NotificationsPermissionTrackOrderDialogClick {
        Allow,
        GoToSettings,
        Cancel,
        Dismiss,
    }
    enum class NotificationsPermissionThanksForEnablingDialogClick {
        Spend,
        Register,
        KeepShopping,
        Dismiss,
    }
    enum class NotificationsPermissionCoinsUnlockedDialogState {
        Spend,
        KeepShopping,
    }
    enum class NotificationsPermissionCoinsUnlockedDialogClick {
        Spend,
        KeepShopping,
        Dismiss,
    }
    enum class NotificationsPermissionTrackOrderThanksDialogState {
        Ok,
        Register,
    }
    enum class NotificationsPermissionTrackOrderThanksDialogClick {
        Ok,
        Register,
        Dismiss,
    }
    /**
     * Set to false by the standard dialog and to true by the track-order dialog, then reported as
     * 'from order' by the coins-unlocked events, so it reflects whichever of the two was shown
     * last.
     */
    private var isNotificationsPermissionCoinsUnlockedDialogFromOrder = false
    /**
     * Stores the dialog context and tags its own name with ignoreDelayedAttributes false, so the
     * stored values are copied into the event and stay pending for the follow-up events.
     */
    fun notificationsPermissionDialogShown(source: NotificationsPermissionFeature.NotificationsPermissionSource, state: NotificationsPermissionDialogFeature.NotificationsPermissionDialogState?, goToSettings: Boolean) {
        isNotificationsPermissionCoinsUnlockedDialogFromOrder = false
        setDelayedAttribute(notificationsPermissionDialogShownEvent, "source", source)
        setDelayedAttribute(notificationsPermissionDialogShownEvent, "state", state)
        setDelayedAttribute(notificationsPermissionDialogShownEvent, "go to settings", goToSettings)
        tagEvent(notificationsPermissionDialogShownEvent, ignoreDelayedAttributes = false)
    }
    /**
     * Copies the stored context under the same keys; if no dialog was shown first, each copied
     * value is null.
     */
    fun notificationsPermissionDialogClicked(click: NotificationsPermissionDialogClick) {
        tagEvent("Notifications permission with bonuses dialog click", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "state"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "go to settings"),
            "click" to click,
        ))
    }
    /**
     * Writes into the standard dialog's pending entry rather than its own, with 'go to settings'
     * forced to null, so later shared events read the track-order context. The event itself is
     * tagged under the track-order name, which has no pending entry.
     */
    fun notificationsPermissionTrackOrderDialogShown(source: NotificationsPermissionFeature.NotificationsPermissionSource, state: NotificationsPermissionTrackOrderDialogState) {
        isNotificationsPermissionCoinsUnlockedDialogFromOrder = true
        setDelayedAttribute(notificationsPermissionDialogShownEvent, "source", source)
        setDelayedAttribute(notificationsPermissionDialogShownEvent, "state", state)
        setDelayedAttribute(notificationsPermissionDialogShownEvent, "go to settings", null)
        tagEvent(notificationsPermissionTrackOrderDialogShownEvent, createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "state"),
        ))
    }
    /**
     * Reports the stored source and state with the click; 'go to settings' is left out because
     * this flow stores it as null.
     */
    fun notificationsPermissionTrackOrderDialogClicked(click: NotificationsPermissionTrackOrderDialogClick) {
        tagEvent("Notifications permission with bonuses track order dialog click", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "state"),
            "click" to click,
        ))
    }
    /**
     * The system-prompt events copy whichever dialog context was stored last, so they match the
     * most recent permission dialog.
     */
    fun notificationsPermissionSystemShown() {
        tagEvent("Notifications permission with bonuses system shown", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "state"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "go to settings"),
        ))
    }
    fun notificationsPermissionSystemGranted() {
        tagEvent("Notifications permission with bonuses system granted", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "state"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "go to settings"),
        ))
    }
    fun notificationsPermissionSystemDenied() {
        tagEvent("Notifications permission with bonuses system denied", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "state"),
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "go to settings"),
        ))
    }
    /**
     * Keeps this dialog's own state pending under its own name, so the tagged event carries it as
     * 'state', while the first dialog's state and go-to-settings flag are renamed so they do not
     * clash with it. Example: dialog state A and thanks state B produce 'state' B and 'state
     * notifications permission dialog' A.
     */
    fun notificationsPermissionThanksForEnablingDialogShown(state: NotificationsPermissionDialogFeature.ThanksForEnablingNotificationsDialogState) {
        setDelayedAttribute(notificationsPermissionThanksForEnablingDialogShownEvent, "state", state)
        tagEvent(notificationsPermissionThanksForEnablingDialogShownEvent, createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            "state notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "state"),
            "go to settings in notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "go to settings"),
        ), ignoreDelayedAttributes = false)
    }
    /**
     * Reads both pending entries: the first dialog's values under renamed keys and this dialog's
     * own state under 'state'.
     */
    fun notificationsPermissionThanksForEnablingDialogClicked(click: NotificationsPermissionThanksForEnablingDialogClick) {
        tagEvent("Notifications permission with bonuses thanks dialog click", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            "state notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "state"),
            "go to settings in notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "go to settings"),
            getDelayedAttributePair(notificationsPermissionThanksForEnablingDialogShownEvent, "state"),
            "click" to click,
        ))
    }
    /**
     * The state is stringified before storing, which yields the same string setDelayedAttribute
     * would produce.
     */
    fun notificationsPermissionCoinsUnlockedDialogShown(state: NotificationsPermissionCoinsUnlockedDialogState) {
        setDelayedAttribute(notificationsPermissionCoinsUnlockedDialogShownEvent, "state", state.toString())
        tagEvent(notificationsPermissionCoinsUnlockedDialogShownEvent, createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            "state notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "state"),
            "go to settings in notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "go to settings"),
            "from order" to isNotificationsPermissionCoinsUnlockedDialogFromOrder,
        ), ignoreDelayedAttributes = false)
    }
    fun notificationsPermissionCoinsUnlockedDialogClicked(click: NotificationsPermissionCoinsUnlockedDialogClick) {
        tagEvent("Notifications permission with bonuses coins unlocked dialog click", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            "state notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "state"),
            "go to settings in notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "go to settings"),
            "from order" to isNotificationsPermissionCoinsUnlockedDialogFromOrder,
            getDelayedAttributePair(notificationsPermissionCoinsUnlockedDialogShownEvent, "state"),
            "click" to click,
        ))
    }
    /**
     * Like the thanks dialog, it keeps its own state pending for its click event and adds only the
     * first dialog's source and state.
     */
    fun notificationsPermissionTrackOrderThanksDialogShown(state: NotificationsPermissionTrackOrderThanksDialogState) {
        setDelayedAttribute(notificationsPermissionTrackOrderThanksDialogShownEvent, "state", state)
        tagEvent(notificationsPermissionTrackOrderThanksDialogShownEvent, createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            "state notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "state"),
        ), ignoreDelayedAttributes = false)
    }
    fun notificationsPermissionTrackOrderThanksDialogClicked(click: NotificationsPermissionTrackOrderThanksDialogClick) {
        tagEvent("Notifications permission with bonuses track order thanks dialog click", createAttributes(
            getDelayedAttributePair(notificationsPermissionDialogShownEvent, "source"),
            "state notifications permission dialog" to getDelayedAttribute(notificationsPermissionDialogShownEvent, "state"),
            getDelayedAttributePair(notificationsPermissionTrackOrderThanksDialogShownEvent, "state"),
            "click" to click,
        ))
    }
    /**
     * The system-level switch is sent as 'allowed', with no pending context.
     */
    fun notificationsPermissionSystemChanged(enabled: Boolean) {
        tagEvent("Notifications permission system changed", createAttributes("allowed" to enabled))
    }
    fun notificationsPermissionChannelSystemChanged(enabled: Boolean, channel: String) {
        tagEvent("Notifications permission channel system changed", createAttributes(
            "allowed" to enabled,
            "channel" to channel
        ))
    }

    /**
     * Sends the shown event at once but keeps the source pending, so the pay-with-email click can
     * report the same source.
     */
    private val subscriptionEmailRequestDialogShownEvent = "Subscription email request dialog shown"
    fun subscriptionEmailRequestDialogShown(source: Source) {
        setDelayedAttribute(subscriptionEmailRequestDialogShownEvent, "source", source)
        sendDelayedEvent(subscriptionEmailRequestDialogShownEvent, ignoreDelayedAttributes = false)
    }
    fun subscriptionEmailRequestDialogPayWithEmailClicked() {
        tagEvent("Subscription email request dialog pay with email", createAttributes(
            "source" to getDelayedAttribute(subscriptionEmailRequestDialogShownEvent, "source")
        ))
    }
    fun subscriptionError(message: String, source: Source, subscriptionName: String?, paymentMethod: CheckoutPaymentMethod) {
        tagEvent("Subscription error", createAttributes(
            "message" to message,
            "source" to source,
            "plan" to subscriptionName,
            "payment method" to paymentMethod
        ))
    }

    /**
     * Both overloads write the screen-source pending value read by
     * createAttributesForBaseStoreAnalyticsScreen; a Source is stored by its constant name.
     */
    fun setScreenSource(source: Source?) {
        setScreenSource(source?.toString())
    }

    fun setScreenSource(source: String?) {
        setDelayedAttribute(screenSource, screenSource, source)
    }

    /**
     * Stores null rather than removing the entry, so later store screens report a null screen
     * source; the cast selects the String overload.
     */
    fun resetScreenSource() {
        setScreenSource(null as String?)
    }

    fun hintDropsDropDialogShown() {
        tagEvent("Hint drops drop dialog shown")
    }

    fun hintDropsCounterDialogShown() {
        tagEvent("Hint drops counter dialog shown")
    }
    fun hintDropsGrabFreeGiftDialogShown(source: HintDropsFeature.GrabFreeGiftDialogSource) {
        tagEvent("Hint drops grab free gift dialog shown", createAttributes("source" to source))
    }
    fun hintDropsCatchFreeDropsDialogShown() {
        tagEvent("Hint drops catch free drops dialog shown")
    }
    fun hintDropsEnableNotificationsDialogShown() {
        tagEvent("Hint drops enable notifications dialog shown")
    }
    fun hintDropsCatchFreeDropsPermissionRequestDialogShown() {
        tagEvent("Hint drops catch free drops permission dialog shown")
    }

    fun hintCheckoutSubscriptionOnOrderDialogShown() {
        tagEvent("Hint checkout subscription on order dialog shown")
    }

    /**
     * markDelayedAsEnded false skips the pending lookup for this name, so only the response code
     * and base attributes are sent.
     */
    fun inAppBillingError(responseCode: Int) {
        tagEvent("In app billing error", createAttributes("response code" to responseCode), markDelayedAsEnded = false)
    }

    /**
     * Adds the in-app purchase context stored by startSubscriptionInApp; its values are null if
     * that method was never called.
     */
    fun inAppBillingErrorAfterPayment(responseCode: Int) {
        tagEvent("In app billing error after payment", createAttributes("response code" to responseCode), getSubscriptionInAppAttributes())
    }

    /**
     * Pending entry that holds the in-app purchase context. startSubscriptionInApp fills eight
     * attributes, subscribeInAppClicked tags them while keeping them, and the success, cancel and
     * after-payment error events copy them by pair. Nothing here clears the entry, so a new
     * purchase overwrites each key.
     */
    private val subscribeClickedEvent = "Subscribe in app click"
    /**
     * priceAmountMicros is stored as its decimal string, for example 4990000 becomes '4990000'; a
     * null offer id is kept as a null value.
     */
    fun startSubscriptionInApp(subscriptionId: String, basePlanId: String, offerId: String?, price: String, priceAmountMicros: Long, currency: String, trial: Boolean, fromOrder: Boolean) {
        setDelayedAttribute(subscribeClickedEvent, "subscription id", subscriptionId)
        setDelayedAttribute(subscribeClickedEvent, "base plan id", basePlanId)
        setDelayedAttribute(subscribeClickedEvent, "offer id", offerId)
        setDelayedAttribute(subscribeClickedEvent, "price", price)
        setDelayedAttribute(subscribeClickedEvent, "price amount micros", priceAmountMicros)
        setDelayedAttribute(subscribeClickedEvent, "currency", currency)
        setDelayedAttribute(subscribeClickedEvent, "is trial", trial)
        setDelayedAttribute(subscribeClickedEvent, "is after order", fromOrder)
    }

    fun subscribeInAppClicked() {
        // ignoreDelayedAttributes false copies the context into this event and leaves it pending
        // for the result events.
        tagEvent(subscribeClickedEvent, ignoreDelayedAttributes = false)
    }
    fun subscribedInApp() {
        tagEvent("Subscribed in app", getSubscriptionInAppAttributes())
    }
    fun subscriptionInAppCancelled() {
        tagEvent("Subscription in app cancelled", getSubscriptionInAppAttributes())
    }
    /**
     * Builds the eight pairs under their original keys; each value is null when no purchase
     * context was stored.
     */
    private fun getSubscriptionInAppAttributes() = createAttributes(
        getDelayedAttributePair(subscribeClickedEvent, "subscription id"),
        getDelayedAttributePair(subscribeClickedEvent, "base plan id"),
        getDelayedAttributePair(subscribeClickedEvent, "offer id"),
        getDelayedAttributePair(subscribeClickedEvent, "price"),
        getDelayedAttributePair(subscribeClickedEvent, "price amount micros"),
        getDelayedAttributePair(subscribeClickedEvent, "currency"),
        getDelayedAttributePair(subscribeClickedEvent, "is trial"),
        getDelayedAttributePair(subscribeClickedEvent, "is after order"),
    )
    fun subscriptionInAppRestored() {
        tagEvent("Subscription in app restored")
    }
    /**
     * Uses the same keep-after-send pattern as the email request dialog: the source stays pending
     * for the subscribe, subscribed and dismissed events.
     */
    private val subscriptionSuccessEmailDialogShownEvent = "Subscription success email dialog shown"
    fun subscriptionSuccessEmailDialogShown(source: Source) {
        setDelayedAttribute(subscriptionSuccessEmailDialogShownEvent, "source", source)
        sendDelayedEvent(subscriptionSuccessEmailDialogShownEvent, ignoreDelayedAttributes = false)
    }
    fun subscriptionSuccessEmailDialogSubscribeClicked() {
        tagEvent("Subscription success email dialog subscribe click", createAttributes(
            "source" to getDelayedAttribute(subscriptionSuccessEmailDialogShownEvent, "source")
        ))
    }
    fun subscriptionSuccessEmailDialogSubscribed() {
        tagEvent("Subscription success email dialog subscribed", createAttributes(
            "source" to getDelayedAttribute(subscriptionSuccessEmailDialogShownEvent, "source")
        ))
    }
    fun subscriptionSuccessEmailDialogDismissed() {
        tagEvent("Subscription success email dialog dismissed", createAttributes(
            "source" to getDelayedAttribute(subscriptionSuccessEmailDialogShownEvent, "source")
        ))
    }
    fun profileRemoveConfirmClicked() {
        tagEvent("Profile remove confirm")
    }
    fun profileRemoveSuccess() {
        tagEvent("Profile remove success")
    }

    /**
     * 'is after order' is sent as text, next to the source's constant name.
     */
    fun policyClicked(source: Source, isAfterOrder: Boolean) {
        tagEvent("Policy click", createAttributes("source" to source, "is after order" to isAfterOrder))
    }

    fun termsClicked(source: Source, isAfterOrder: Boolean) {
        tagEvent("Terms click", createAttributes("source" to source, "is after order" to isAfterOrder))
    }

    /**
     * Pending entry for the wheel dialog's source. It is kept after the shown event so the spin,
     * last-chance, buy-2 and checkout events can copy it.
     */
    private val spinAndWinDialogShownEvent = "Spin and win dialog shown"

    fun spinAndWinSmallWheelClicked(source: SpinAndWinSource) {
        tagEvent("Spin and win small wheel click", createAttributes("source" to source))
    }

    /**
     * Pending entry for the buy-2-items source, written by setBuy2ItemsSource and by
     * spinAndWinSmallCheckoutClicked.
     */
    private val buy2ItemsShownEvent = "Buy 2 items shown"

    fun setBuy2ItemsSource(source: SpinAndWinSource) {
        setDelayedAttribute(buy2ItemsShownEvent, "source", source)
    }

    fun spinAndWinSmallCheckoutClicked(source: SpinAndWinSource, is300Dollars: Boolean) {
        // Records the source for the buy-2-items flow before tagging the click.
        setDelayedAttribute(buy2ItemsShownEvent, "source", source)
        tagEvent("Spin and win small checkout click", createAttributes("source" to source, "is 300 dollars" to is300Dollars))
    }

    fun spinAndWinWheelDialogShown(source: SpinAndWinSource) {
        setDelayedAttribute(spinAndWinDialogShownEvent, "source", source)
        // ignoreDelayedAttributes false keeps the source pending after this event is sent.
        tagEvent(spinAndWinDialogShownEvent, ignoreDelayedAttributes = false)
    }

    fun spinAndWinSpinClicked() {
        tagEvent("Spin and win spin click", createAttributes(getDelayedAttributePair(spinAndWinDialogShownEvent, "source")))
    }

    fun spinAndWinTryLastChanceClicked() {
        tagEvent("Spin and win try last chance click", createAttributes(getDelayedAttributePair(spinAndWinDialogShownEvent, "source")))
    }

    fun spinAndWinBuy2ItemsShown() {
        tagEvent("Spin and win buy 2 items shown", createAttributes(getDelayedAttributePair(spinAndWinDialogShownEvent, "source")))
    }

    fun spinAndWinCheckoutShown() {
        tagEvent("Spin and win checkout shown", createAttributes(getDelayedAttributePair(spinAndWinDialogShownEvent, "source")))
    }

    /**
     * The source pair is read first, then this tags the same name the source is stored under, with
     * the default flags, so the entry is merged and cleared. A buy2ItemsCheckoutClicked after this
     * reads a null source unless a source is set again.
     */
    fun buy2ItemsShown(is300Dollars: Boolean) {
        tagEvent(buy2ItemsShownEvent, createAttributes(getDelayedAttributePair(buy2ItemsShownEvent, "source"), "is 300 dollars" to is300Dollars))
    }

    /**
     * Reported under the same event name as spinAndWinSmallCheckoutClicked; the two differ only in
     * where the source comes from.
     */
    fun buy2ItemsCheckoutClicked(is300Dollars: Boolean) {
        tagEvent("Spin and win small checkout click", createAttributes(getDelayedAttributePair(buy2ItemsShownEvent, "source"), "is 300 dollars" to is300Dollars))
    }

    fun appLaunched() {
        tagEvent("Launch event")
    }

    fun appInstalled() {
        tagEvent("Install event")
    }

    /**
     * The version code is sent as text under 'version code'.
     */
    fun appUpdated(versionCode: Int) {
        tagEvent("App update event", createAttributes("version code" to versionCode))
    }

    /**
     * The type becomes part of the event name: type 'promo' gives 'Push opened promo'.
     */
    fun pushOpened(type: String) {
        tagEvent("Push opened $type")
    }

    /**
     * A non-null value is appended to the name after a space, so value 'sale' gives 'Deeplink
     * opened sale' and null gives 'Deeplink opened'. The UTM values are sent as attributes, null
     * when absent.
     */
    fun deeplinkOpened(firstLaunch: Boolean, value: String?, utmSource: String?, utmMedium: String?, utmTerm: String?, utmContent: String?, utmCampaign: String?) {
        tagEvent("Deeplink opened${value?.let { " $value" }.orEmpty()}", createAttributes(
            "is first app launch" to firstLaunch,
            "utm_source" to utmSource,
            "utm_medium" to utmMedium,
            "utm_term" to utmTerm,
            "utm_content" to utmContent,
            "utm_campaign" to utmCampaign,
        ))
    }

    /**
     * Fresh map that holds only the base attributes; it is used as the payload of each e-commerce
     * product.
     */
    private fun populateBaseAttributes(): MutableMap<String, Any?> {
        val attributes = HashMap<String, Any?>(mapCapacity(12))
        populateBaseAttributes(attributes)
        return attributes
    }

    /**
     * Writes the attributes every event carries. The segment key is always written, as the
     * segment's toString, and the ab_id and ab_variation keys are always written but may be null.
     * The push, deeplink and 'fake_drops' keys are added only when set, so at most 12 keys are
     * written, matching the capacity the other builders reserve.
     */
    private fun populateBaseAttributes(attributes: MutableMap<String, Any?>) {
        val abTest: ABTest = App.getInjector().abTest
        val segment = abTest.segment.toString()
        val abTestId = abTest.abTestId?.toString()
        // the variation is only reported together with a test id
        val abVariation = if (abTestId != null) abTest.abTestVariation?.toString() else null
        attributes["segment"] = segment
        attributes["ab_id"] = abTestId
        attributes["ab_variation"] = abVariation
        // Each SplashPresenter field is copied only when non-null, so an absent source leaves no
        // key at all rather than a null one.
        SplashPresenter.pushSource?.let { attributes["push_source"] = it }
        SplashPresenter.deeplinkSource?.let { attributes["deeplink_source"] = it }
        SplashPresenter.deeplinkUtmSource?.let { attributes["deeplink_utm_source"] = it }
        SplashPresenter.deeplinkUtmMedium?.let { attributes["deeplink_utm_medium"] = it }
        SplashPresenter.deeplinkUtmTerm?.let { attributes["deeplink_utm_term"] = it }
        SplashPresenter.deeplinkUtmContent?.let { attributes["deeplink_utm_content"] = it }
        SplashPresenter.deeplinkUtmCampaign?.let { attributes["deeplink_utm_campaign"] = it }
        // 'fake_drops' appears only while fake drops are active and is never written as 'false'.
        if (App.getInjector().weeklyDropProducts.isFakeDropsActive) {
            attributes["fake_drops"] = "true"
        }
        // Stringified because the Firebase bundle and the e-commerce payload cast values to
        // String.
        attributes["is authorized"] = App.getInjector().isAuthorized.toString()
    }

    /**
     * Builds the error map. With a null message, no map is prepared here and logErrorStaff copies
     * the caller's map itself. Otherwise the map is copied and 'message' is added on top,
     * replacing any 'message' it held. The caller's map is not modified.
     */
    fun logError(target: String, message: String?, map: Map<String, Any?>?) {
        val attributes: HashMap<String, Any?>? = if (message == null) {
            null
        } else {
            if (map == null) {
                HashMap<String, Any?>(mapCapacity(4))
            } else {
                HashMap<String, Any?>(mapCapacity(map.size + 4)).apply { putAll(map) }
            }.apply { put("message", message) }
        }
        logErrorStaff(target, map, attributes)
    }

    /**
     * Sends one 'Error' event straight to the sinks instead of through tagEvent, so there is no
     * pending merge and no developer-log entry. AppMetrica and Firebase get the base attributes
     * plus target, message, response code, method and url; Intercom, the app handler and
     * Crashlytics also get the request and response bodies.
     */
    fun logWebResponseError(target: String, message: String?, request: String?, method: String, url: String, responseCode: Int?, response: String?) {
        val firebaseAttributes: HashMap<String, Any?> = HashMap<String, Any?>(mapCapacity(17)).apply {
            populateBaseAttributes(this)
            put("target", target)
            put("message", message)
            put("response code", responseCode?.toString())
            put("method", method)
            put("url", url)
        }
        logToAppMetrica("Error", firebaseAttributes)
        logToFirebaseAnalytics("Error", firebaseAttributes)

        // This overload reserves room for the Firebase map copied in next, whose keys win on
        // collision.
        val attributes = createAttributes(
            firebaseAttributes.size,
            "request" to request,
            "response" to response
        ).apply { putAll(firebaseAttributes) }
        logToIntercom("Error", attributes)
        logToAppAnalytics("Error", attributes)

        logToCrashlytics("Error", attributes)
    }

    /**
     * Copies the caller's map when no prepared map was given, then adds target, store and currency
     * and tags 'Error' with the pending lookup skipped. The attributes go in as screen attributes,
     * so base attributes still overwrite same-named keys.
     */
    private fun logErrorStaff(target: String, map: Map<String, Any?>?, errorAttributes: MutableMap<String, Any?>?) {
        var attributes = errorAttributes
        if (attributes == null) {
            attributes = if (map == null) {
                HashMap<String, Any?>(mapCapacity(3))
            } else {
                HashMap<String, Any?>(mapCapacity(map.size + 3)).apply { putAll(map) }
            }
        }
        populateBaseErrorAttributes(target, attributes)
        tagEvent("Error", attributes, markDelayedAsEnded = false)
    }

    /**
     * The store is sent by its name and the currency by its code; either is null when the injector
     * has none.
     */
    private fun populateBaseErrorAttributes(target: String, attributes: MutableMap<String, Any?>) {
        attributes["target"] = target
        attributes["store"] = App.getInjector().storeNullable?.name
        attributes["currency"] = App.getInjector().currencyCodeNullable
    }

    /**
     * Runs the stat reporter for smsInviteContactsStat inside its ensureMainThread block, passing
     * the given Analytics along.
     */
    private fun smsInviteContactsStatAction(stat: Stat, analytics: Analytics) {
        smsInviteContactsStat(stat, analytics)
    }

    companion object {
        /**
         * Matches any single non-word character, that is, anything outside letters, digits and
         * underscore.
         */
        private val FIREBASE_ANALYTICS_NAME_PATTERN = Pattern.compile("\\W")

        /**
         * Each value must be a String or null; the cast fails for any other type, which is why the
         * builders here stringify values.
         */
        private fun mapToFirebaseBundle(attributes: Map<String, Any?>) = Bundle().apply {
            for (attribute in attributes) {
                putString(
                    prepareNameForFirebaseAnalytics(attribute.key),
                    attribute.value as String?
                )
            }
        }

        /**
         * Replaces each non-word character with one underscore, keeping the length. For example,
         * 'event.Logout' becomes 'event_Logout' and 'push notification received' becomes
         * 'push_notification_received'.
         */
        private fun prepareNameForFirebaseAnalytics(name: String): String {
            return FIREBASE_ANALYTICS_NAME_PATTERN.matcher(name).replaceAll("_")
        }

        /**
         * Stringifies each value and leaves null as null; a repeated key keeps the last pair.
         */
        private fun createAttributes(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> {
            val map = HashMap<String, Any?>(mapCapacity(pairs.size))
            for (pair in pairs) {
                map[pair.first] = pair.second?.toString()
            }
            return map
        }

        /**
         * Same as the plain pair overload, with the map sized for excessCapacity more keys that
         * the caller adds afterwards.
         */
        private fun createAttributes(excessCapacity: Int, vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> {
            val map = HashMap<String, Any?>(mapCapacity(pairs.size + excessCapacity))
            for (pair in pairs) {
                map[pair.first] = pair.second?.toString()
            }
            return map
        }

        /**
         * Merges the maps left to right, skipping null maps and stringifying values, so later maps
         * replace earlier keys. Example: merging {message: 'a'} with {message: 'b'} keeps 'b'.
         */
        private fun createAttributes(vararg attributes: Map<String, Any?>?): MutableMap<String, Any?> {
            val map = HashMap<String, Any?>(mapCapacity(attributes.fold(0, { sum, element -> sum + (element?.size ?: 0) })))
            for (attributesPart in attributes) {
                if (attributesPart != null) {
                    for (attribute in attributesPart) {
                        map[attribute.key] = attribute.value?.toString()
                    }
                }
            }
            return map
        }
    }
}
