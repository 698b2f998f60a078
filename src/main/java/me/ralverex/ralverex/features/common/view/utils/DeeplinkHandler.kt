/*
 * Turns a deeplink's key/value map, such as push notification data, into app navigation.
 * handleDeeplink scans the map, copies attribution values into static fields on SplashPresenter
 * and sends them to Intercom, Firebase and AppMetrica, then dispatches on the parsed Kind to one
 * private handler. Most handlers call abortAndClearIfRequiredRequestsForDeeplink(false) and then
 * start a TaskStackBuilder whose intents may carry a "fragments" list of Bundles, each with a
 * "fragmentTag". Store-related kinds are gated by Router.isMoveToStoreAllowed and fall back to the
 * weekly drop screen, and any exception ends in goToFirstScreen.
 */
package me.ralverex.ralverex.features.common.view.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import androidx.core.os.bundleOf
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import me.ralverex.ralverex.App
import me.ralverex.ralverex.FirebaseMessagingService
import me.ralverex.ralverex.features.checkout.view.SubscriptionCardPaymentFailedActivity
import me.ralverex.ralverex.features.common.model.Config
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenter
import me.ralverex.ralverex.features.profile.view.InviteFriendsOnboardingActivity
import me.ralverex.ralverex.features.profile.view.OrdersActivity
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import me.ralverex.ralverex.utils.LogUtils

/**
 * Singleton with no per-call state of its own; the attribution values it writes live on
 * SplashPresenter and outlast a single call.
 */
@Suppress("DEPRECATION")
object DeeplinkHandler {
    /**
     * Each entry is produced by exactly one "kind" string in handleDeeplink and consumed by one
     * branch of its dispatch, so a new entry needs both a string mapping and a handler branch.
     */
    enum class Kind {
        Url,
        Email,
        Profile,
        Order,
        WeeklyDrop,
        WeeklyDropDeliveryAddress,
        WeeklyDropCheckout,
        WeeklyDropSubscriptionTrial,
        WeeklyDropSubscriptionAnnual,
        SubscriptionLifetime,
        SubscriptionChangePaymentMethod,
        InviteFriends,
        InviteFriendsBonusPointsReceived,
        Home,
        CoffeeCard,
        Cart,
        FlashSale24Hours,
        Category,
        SubscriptionBundle,
        FakeDrops,
        Lifestyle,
        SpinAndWin,
    }

    /**
     * Read once, when the object is first touched, so App.injector must already be set up before
     * any deeplink is handled.
     */
    private val config: Config = App.injector.config

    /**
     * isWarmStart only decides whether a failed deeplink is logged; navigation is the same either
     * way.
     */
    fun handleDeeplink(data: Map<String, String>?, activity: AppCompatActivity, isWarmStart: Boolean) {
        // With no data there are no attribution values to report, so analytics are left untouched
        // and the default screen opens.
        if (data == null) {
            goToFirstScreen(activity)
            return
        }
        // One try covers both parsing and dispatch, so a missing key hit by !!, a failed toLong or
        // a date parse error in any handler ends in the fallback below.
        try {
            // Stays null when the map has no "kind" key, which the dispatch turns into an
            // exception.
            var kind: Kind? = null
            // An unknown kind string throws in the middle of this loop, so attribution keys
            // visited after it are not stored. Keys absent from the map never clear a field, so
            // values from an earlier deeplink remain.
            for ((key, value) in data) {
                // Keys not listed here, such as "url" or "id", are ignored by the scan and read
                // later by the handlers.
                when (key) {
                    "kind" -> kind = when (value) {
                        "url" -> Kind.Url
                        "email" -> Kind.Email
                        "profile" -> Kind.Profile
                        "order" -> Kind.Order
                        "weekly_drop" -> Kind.WeeklyDrop
                        "weekly_drop_delivery_address" -> Kind.WeeklyDropDeliveryAddress
                        "weekly_drop_checkout" -> Kind.WeeklyDropCheckout
                        "weekly_drop_subscription_trial" -> Kind.WeeklyDropSubscriptionTrial
                        "weekly_drop_subscription_annual" -> Kind.WeeklyDropSubscriptionAnnual
                        "subscription_lifetime" -> Kind.SubscriptionLifetime
                        "subscription_change_payment_method" -> Kind.SubscriptionChangePaymentMethod
                        "invite_friends" -> Kind.InviteFriends
                        "invite_friends_bonus_points_registration" -> Kind.InviteFriendsBonusPointsReceived
                        "home" -> Kind.Home
                        "coffee_card" -> Kind.CoffeeCard
                        "cart" -> Kind.Cart
                        "24h_flash_sale" -> Kind.FlashSale24Hours
                        "category" -> Kind.Category
                        "subscription_bundle" -> Kind.SubscriptionBundle
                        "fake_drops" -> Kind.FakeDrops
                        "lifestyle" -> Kind.Lifestyle
                        "spin_win_temu_category" -> Kind.SpinAndWin
                        else -> throw RuntimeException()
                    }
                    "acquisition_source" -> SplashPresenter.deeplinkSourceStaff = value
                    "utm_source" -> SplashPresenter.deeplinkUtmSourceStaff = value
                    "utm_medium" -> SplashPresenter.deeplinkUtmMediumStaff = value
                    "utm_term" -> SplashPresenter.deeplinkUtmTermStaff = value
                    "utm_content" -> SplashPresenter.deeplinkUtmContentStaff = value
                    "utm_campaign" -> SplashPresenter.deeplinkUtmCampaignStaff = value
                }
            }
            // Runs only once the scan finished without throwing, and reports all six stored
            // fields, including any left over from earlier deeplinks.
            updateAnalyticsDimensions()
            when (kind) {
                Kind.Url -> handleKindUrl(data, activity)
                Kind.Email -> handleKindEmail(data, activity)
                Kind.Profile -> handleKindProfile(activity)
                Kind.Order -> handleKindOrder(activity)
                Kind.WeeklyDrop -> handleKindWeeklyDrop(activity)
                Kind.WeeklyDropDeliveryAddress -> handleKindWeeklyDropDeliveryAddress(data, activity)
                Kind.WeeklyDropCheckout -> handleKindWeeklyDropCheckout(data, activity)
                Kind.WeeklyDropSubscriptionTrial -> handleKindWeeklyDropSubscriptionTrial(activity)
                Kind.WeeklyDropSubscriptionAnnual -> handleKindWeeklyDropSubscriptionAnnual(activity)
                Kind.SubscriptionLifetime -> handleKindSubscriptionLifetime(activity)
                Kind.SubscriptionChangePaymentMethod -> handleKindSubscriptionChangePaymentMethod(data, activity)
                Kind.InviteFriends -> handleKindInviteFriends(data, activity)
                Kind.InviteFriendsBonusPointsReceived -> handleKindInviteFriendsBonusPointsReceived(activity)
                Kind.Home -> handleKindHome(activity)
                Kind.CoffeeCard -> handleKindCoffeeCard(activity)
                Kind.Cart -> handleKindCart(activity)
                Kind.FlashSale24Hours -> handleKindFlashSale24Hours(activity)
                Kind.Category -> handleKindCategory(data, activity)
                Kind.SubscriptionBundle -> handleKindSubscriptionBundle(activity)
                Kind.FakeDrops -> handleKindFakeDrops(activity)
                Kind.Lifestyle -> handleLifestyle(activity)
                Kind.SpinAndWin -> handleKindWeeklyDropSpinAndWin(data, activity)
                // A map without a "kind" key lands here; since data["kind"] is then null, the
                // catch below navigates but does not log.
                null -> throw RuntimeException()
            }
        } catch (throwable: Throwable) {
            // Every Throwable, not only the RuntimeExceptions thrown above, sends the user to the
            // default screen.
            goToFirstScreen(activity)
            // Only cold starts with a "kind" key are logged. For example, {"kind": "foo"} on a
            // cold start logs bad_deeplink with the map's text, while the same map on a warm start
            // logs nothing.
            if (!isWarmStart && data["kind"] != null)
                LogUtils.logError("bad_deeplink", data.toString())
        }
    }

    /**
     * Copies the six attribution fields into three sinks: Intercom user attributes, Firebase user
     * properties and an AppMetrica user profile. Intercom and AppMetrica values are collected in
     * builders and sent once at the end, while Firebase is updated per key.
     */
    private fun updateAnalyticsDimensions() {
        val userProfileBuilder = UserAttributes.Builder()
        val deviceProfileBuilder = UserProfile.newBuilder()

        // Read into a local once, so all three sinks get the same value even if the static field
        // changes meanwhile.
        val deeplinkSourceStaff = SplashPresenter.deeplinkSourceStaff
        userProfileBuilder.withCustomAttribute("deeplink_source", deeplinkSourceStaff)
        App.injector.firebaseAnalytics.setUserProperty("deeplink_source", deeplinkSourceStaff)
        // A null value picks withValueReset, so AppMetrica's attribute is cleared rather than set;
        // Intercom and Firebase receive the null as is.
        if (deeplinkSourceStaff == null) deviceProfileBuilder.apply(Attribute.customString("deeplink_source").withValueReset())
        else deviceProfileBuilder.apply(Attribute.customString("deeplink_source").withValue(deeplinkSourceStaff))

        // Same three-sink pattern as above, repeated for each of the remaining five attributes.
        val deeplinkUtmSourceStaff = SplashPresenter.deeplinkUtmSourceStaff
        userProfileBuilder.withCustomAttribute("deeplink_utm_source", deeplinkUtmSourceStaff)
        App.injector.firebaseAnalytics.setUserProperty("deeplink_utm_source", deeplinkUtmSourceStaff)
        if (deeplinkUtmSourceStaff == null) deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_source").withValueReset())
        else deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_source").withValue(deeplinkUtmSourceStaff))

        val deeplinkUtmMediumStaff = SplashPresenter.deeplinkUtmMediumStaff
        userProfileBuilder.withCustomAttribute("deeplink_utm_medium", deeplinkUtmMediumStaff)
        App.injector.firebaseAnalytics.setUserProperty("deeplink_utm_medium", deeplinkUtmMediumStaff)
        if (deeplinkUtmMediumStaff == null) deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_medium").withValueReset())
        else deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_medium").withValue(deeplinkUtmMediumStaff))

        val deeplinkUtmTermStaff = SplashPresenter.deeplinkUtmTermStaff
        userProfileBuilder.withCustomAttribute("deeplink_utm_term", deeplinkUtmTermStaff)
        App.injector.firebaseAnalytics.setUserProperty("deeplink_utm_term", deeplinkUtmTermStaff)
        if (deeplinkUtmTermStaff == null) deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_term").withValueReset())
        else deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_term").withValue(deeplinkUtmTermStaff))

        val deeplinkUtmContentStaff = SplashPresenter.deeplinkUtmContentStaff
        userProfileBuilder.withCustomAttribute("deeplink_utm_content", deeplinkUtmContentStaff)
        App.injector.firebaseAnalytics.setUserProperty("deeplink_utm_content", deeplinkUtmContentStaff)
        if (deeplinkUtmContentStaff == null) deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_content").withValueReset())
        else deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_content").withValue(deeplinkUtmContentStaff))

        val deeplinkUtmCampaignStaff = SplashPresenter.deeplinkUtmCampaignStaff
        userProfileBuilder.withCustomAttribute("deeplink_utm_campaign", deeplinkUtmCampaignStaff)
        App.injector.firebaseAnalytics.setUserProperty("deeplink_utm_campaign", deeplinkUtmCampaignStaff)
        if (deeplinkUtmCampaignStaff == null) deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_campaign").withValueReset())
        else deviceProfileBuilder.apply(Attribute.customString("deeplink_utm_campaign").withValue(deeplinkUtmCampaignStaff))

        // Both profiles are sent only after all six attributes are added, so each sink gets one
        // update per deeplink.
        App.injector.intercom.updateUser(userProfileBuilder.build())
        AppMetrica.reportUserProfile(deviceProfileBuilder.build())
    }

    /**
     * Shared path for kinds that only pick a tab of the main activity: pending requests are
     * cleared first, then the stack is started.
     */
    private fun handleKindMainPresenterTab(activity: AppCompatActivity, fragmentTag: String?) {
        App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
        getKindMainPresenterTabTaskStackBuilder(activity, fragmentTag).startActivities()
    }

    /**
     * Builds a one-intent stack for the main activity. A non-null tag becomes a single-entry
     * "fragments" list, for example "cart" gives [{fragmentTag: "cart"}]. A null tag adds no
     * extra, leaving the main activity to open on whatever it shows without one.
     */
    private fun getKindMainPresenterTabTaskStackBuilder(activity: AppCompatActivity, fragmentTag: String?): TaskStackBuilder =
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, Router.getMainActivityClass()).apply {
                if (fragmentTag != null) putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to fragmentTag)))
            })

    /**
     * Fallback target for store-gated kinds when the store cannot be reached, and the final branch
     * of goToFirstScreen.
     */
    private fun goToWeeklyDropScreen(activity: AppCompatActivity) {
        App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
        TaskStackBuilder.create(activity).addNextIntent(Intent(activity, WeeklyDropActivity::class.java)).startActivities()
    }

    /**
     * A missing "url" throws and so falls back to the default screen. If no app can open the URL,
     * the exception is swallowed and no navigation happens at all.
     */
    private fun handleKindUrl(data: Map<String, String>, activity: AppCompatActivity) {
        val url = data["url"] ?: throw RuntimeException()
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ignore: ActivityNotFoundException) {
        }
    }

    /**
     * Only the recipient is required; subject and body may be null and are passed through to
     * CommonUtils.getEmailIntent. No activity to handle the intent means nothing opens, with no
     * fallback.
     */
    private fun handleKindEmail(data: Map<String, String>, activity: AppCompatActivity) {
        val recipientEmail = data["recipient_email"]
        val subject = data["subject"]
        val body = data["body"]
        if (recipientEmail == null) throw RuntimeException()
        try {
            activity.startActivity(CommonUtils.getEmailIntent(recipientEmail, subject, body))
        } catch (ignore: ActivityNotFoundException) {
        }
    }

    /**
     * The fragments list names "store" first and "profile" second, so the main activity receives
     * both tags in that order.
     */
    private fun handleKindProfile(activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, Router.getMainActivityClass()).apply {
                putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "store"), bundleOf("fragmentTag" to "profile")))
            }).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    /**
     * Same main-activity intent as the profile kind, with OrdersActivity stacked on top, so
     * TaskStackBuilder makes the profile setup the back target of the orders screen.
     */
    private fun handleKindOrder(activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, Router.getMainActivityClass()).apply {
                putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "store"), bundleOf("fragmentTag" to "profile")))
            }).addNextIntent(Intent(activity, OrdersActivity::class.java)).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    private fun handleKindWeeklyDrop(activity: AppCompatActivity) {
        goToWeeklyDropScreen(activity)
    }

    /**
     * The flag is set and the product list cleared and notified before the weekly drop screen is
     * started.
     */
    private fun handleKindFakeDrops(activity: AppCompatActivity) {
        App.injector.weeklyDropProducts.isFakeDropsActive = true
        App.injector.weeklyDropProducts.clearAndNotify()
        goToWeeklyDropScreen(activity)
    }

    private fun handleKindHome(activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) handleKindMainPresenterTab(activity, "store")
        else goToWeeklyDropScreen(activity)
    }

    /**
     * Public and used by the delivery and checkout kinds; "expired" and "product_id" must both be
     * present, or !! throws. Returns false once the expiry time has passed: with expiry 1000 ms
     * before now the difference is -1000, giving false; an expiry equal to now gives 0, which
     * still passes. Then true only if the current product's id matches, and false when there is no
     * current product.
     */
    fun canHandleWeeklyDropNeedOrderComplete(data: Map<String, String>): Boolean {
        val expiredTimeMillis = DateYYYYMMDDTHHMMSS_SSSZ(data["expired"]!!).calendar.timeInMillis
        if (expiredTimeMillis - CommonUtils.getCurrentTimeMillis() < 0) return false
        val productId = data["product_id"]!!.toLong()
        return App.injector.weeklyDropProducts.currentProduct?.id == productId
    }

    /**
     * When the drop is still valid, opens the weekly drop screen with "main" then "delivery" tags;
     * otherwise the plain weekly drop screen.
     */
    private fun handleKindWeeklyDropDeliveryAddress(data: Map<String, String>, activity: AppCompatActivity) {
        if (canHandleWeeklyDropNeedOrderComplete(data)) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, WeeklyDropActivity::class.java).apply {
                putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "main"), bundleOf("fragmentTag" to "delivery")))
            }).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    /**
     * Same check as the delivery kind, adding "checkout" as a third tag after "main" and
     * "delivery".
     */
    private fun handleKindWeeklyDropCheckout(data: Map<String, String>, activity: AppCompatActivity) {
        if (canHandleWeeklyDropNeedOrderComplete(data)) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, WeeklyDropActivity::class.java).apply {
                putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "main"), bundleOf("fragmentTag" to "delivery"), bundleOf("fragmentTag" to "checkout")))
            }).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    /**
     * Unlike the other weekly drop kinds, there is no expiry or product check here. The analytics
     * source is set to Push before the screen opens on "main" then "buy_2_items".
     */
    private fun handleKindWeeklyDropSpinAndWin(data: Map<String, String>, activity: AppCompatActivity) {
        App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
        App.injector.analytics.setBuy2ItemsSource(Analytics.SpinAndWinSource.Push)
        TaskStackBuilder.create(activity).addNextIntent(Intent(activity, WeeklyDropActivity::class.java).apply {
            putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "main"), bundleOf("fragmentTag" to "buy_2_items")))
        }).startActivities()
    }

    /**
     * Opens the weekly drop screen with a boolean extra instead of a fragments list; the trial and
     * annual kinds differ only in the extra's key.
     */
    private fun handleKindWeeklyDropSubscriptionTrial(activity: AppCompatActivity) {
        App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
        TaskStackBuilder.create(activity).addNextIntent(Intent(activity, WeeklyDropActivity::class.java).apply {
            putExtra("fromSubscriptionTrialPush", true)
        }).startActivities()
    }

    private fun handleKindWeeklyDropSubscriptionAnnual(activity: AppCompatActivity) {
        App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
        TaskStackBuilder.create(activity).addNextIntent(Intent(activity, WeeklyDropActivity::class.java).apply {
            putExtra("fromSubscriptionAnnualPush", true)
        }).startActivities()
    }

    /**
     * Gated by an A/B flag rather than store access, and falls back to the default screen instead
     * of the weekly drop screen.
     */
    private fun handleKindSubscriptionLifetime(activity: AppCompatActivity) {
        if (App.injector.abTest.isLifetimeSubscriptionActive) handleKindMainPresenterTab(activity, "subscription_lifetime")
        else goToFirstScreen(activity)
    }

    /**
     * "subscription_id" is required and must parse as a Long, while "payment_method" may be null
     * and is passed on as is. The card-added analytics event starts only after the activity stack
     * has been launched.
     */
    private fun handleKindSubscriptionChangePaymentMethod(data: Map<String, String>, activity: AppCompatActivity) {
        val subscriptionId = data["subscription_id"]!!.toLong()
        val paymentMethod = data["payment_method"]
        App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
        TaskStackBuilder.create(activity).addNextIntent(Intent(activity, SubscriptionCardPaymentFailedActivity::class.java).apply {
            putExtra("subscriptionId", subscriptionId)
            putExtra("paymentMethod", paymentMethod)
        }).startActivities()
        App.injector.analytics.startCardAdded(Analytics.CardAddedSource.SubscriptionCardPaymentFailed)
    }

    /**
     * The id is parsed before the condition, so a missing or non-numeric id falls back even when
     * onboarding would not be shown. Onboarding needs all three: first launch, no authorization,
     * and the feature enabled in config.
     */
    private fun handleKindInviteFriends(data: Map<String, String>, activity: AppCompatActivity) {
        val inviteLinkId = data["id"]!!.toLong()
        if (App.injector.models.isFirstAppLaunch && !App.injector.isAuthorized && config.inviteFriends.isEnabled) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, InviteFriendsOnboardingActivity::class.java).apply {
                putExtra("linkId", inviteLinkId)
            }).startActivities()
        } else goToFirstScreen(activity)
    }

    /**
     * All three preference writes share one transaction and finish before the profile navigation,
     * which also applies the profile kind's store gating.
     */
    private fun handleKindInviteFriendsBonusPointsReceived(activity: AppCompatActivity) {
        Transaction.transaction {
            FirebaseMessagingService.putInviteFriendsReferralRegisteredNotificationOpenedInTransaction(this, true)
            ProfilePresenter.putInviteFriendsProfileBannerClosedInTransaction(this, false)
            ProfilePresenter.putProfileNewFeatureOpenedInTransaction(this, false)
        }
        handleKindProfile(activity)
    }

    /**
     * Passes a boolean extra to the main activity with no fragments list.
     */
    private fun handleKindFlashSale24Hours(activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, Router.getMainActivityClass()).apply {
                putExtra("from24hFlashSalePush", true)
            }).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    /**
     * The category id is parsed only when the store is reachable, so a bad id matters only then.
     * The "catalog" tag precedes a "category" bundle holding the Long id and isFromCatalog =
     * false.
     */
    private fun handleKindCategory(data: Map<String, String>, activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) {
            val categoryId = data["category_id"]!!.toLong()
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, Router.getMainActivityClass()).apply {
                putParcelableArrayListExtra("fragments", arrayListOf(
                        bundleOf("fragmentTag" to "catalog"),
                        bundleOf("fragmentTag" to "category", "categoryId" to categoryId, "isFromCatalog" to false)
                ))
            }).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    /**
     * The condition is inverted compared with other kinds: an active premium navbar sends the user
     * to the default screen, otherwise the coffee card tab opens. There is no store check here.
     */
    private fun handleKindCoffeeCard(activity: AppCompatActivity) {
        if (App.injector.abTest.isPremiumNavbarActive) goToFirstScreen(activity)
        else handleKindMainPresenterTab(activity, "coffee_card")
    }

    private fun handleKindCart(activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) handleKindMainPresenterTab(activity, "cart")
        else goToWeeklyDropScreen(activity)
    }

    /**
     * Opens on "store", then a "subscription_bundle" bundle with isShowDeliveryAddress = true.
     */
    private fun handleKindSubscriptionBundle(activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, Router.getMainActivityClass()).apply {
                putParcelableArrayListExtra("fragments", arrayListOf(
                        bundleOf("fragmentTag" to "store"),
                        bundleOf("fragmentTag" to "subscription_bundle", "isShowDeliveryAddress" to true),
                ))
            }).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    /**
     * Same store gating as the other tab kinds, with a single "lifestyle" tag.
     */
    private fun handleLifestyle(activity: AppCompatActivity) {
        if (Router.isMoveToStoreAllowed()) {
            App.injector.models.abortAndClearIfRequiredRequestsForDeeplink(false)
            TaskStackBuilder.create(activity).addNextIntent(Intent(activity, Router.getMainActivityClass()).apply {
                putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "lifestyle")))
            }).startActivities()
        } else goToWeeklyDropScreen(activity)
    }

    /**
     * Default destination for null data, failures and several fallbacks. With store-at-launch on
     * and store access allowed, the main activity opens on "lifestyle" only if both lifestyle
     * flags are on, otherwise on "store". If either of the first two conditions fails, the weekly
     * drop screen opens instead.
     */
    private fun goToFirstScreen(activity: AppCompatActivity) {
        val config = DeeplinkHandler.config
        if (config.isShowStoreAtLaunchActive && Router.isMoveToStoreAllowed()) handleKindMainPresenterTab(activity, if (config.isLifestyleEnabled && config.isShowLifestyleAtLaunchActive) "lifestyle" else "store")
        else goToWeeklyDropScreen(activity)
    }
}
