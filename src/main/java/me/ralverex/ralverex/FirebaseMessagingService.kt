/*
 * Receives Firebase Cloud Messaging token refreshes and push messages for the app and turns the
 * app's own server pushes into system notifications. A new token is passed to the app's
 * device-token registration, to Intercom and to AppMetrica. An incoming message is offered to
 * AppMetrica first, then to Intercom, and only otherwise read as a server push that must carry a
 * numeric "id" and a "type". The type picks a handler, which chooses a channel, a tag and icons
 * and then fills and shows a ServerNotificationBuilder. Malformed payloads are logged through the
 * companion's logPushError, and the companion also holds the invite-friends referral preferences
 * that the bonus-points push updates.
 */
package me.ralverex.ralverex

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.annotation.StringRes

import com.google.firebase.messaging.RemoteMessage

import io.appmetrica.analytics.push.provider.firebase.AppMetricaMessagingService
import io.intercom.android.sdk.push.IntercomPushClient

import kotlinx.coroutines.launch

import me.ralverex.ralverex.features.checkout.presenter.SubscriptionCardPaymentFailedPresenter
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.view.utils.DeeplinkHandler
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenter
import me.ralverex.ralverex.features.profile.view.InviteFriendsBonusPointsReceivedNotificationHandler
import me.ralverex.ralverex.features.shop.view.CoffeeCardNotificationHandler
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenter
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropNotificationHandler
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.BitmapUtils
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import me.ralverex.ralverex.utils.LogUtils

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    /**
     * One Intercom client serves both token forwarding in onNewToken and push detection and
     * handling in onMessageReceived.
     */
    private val intercomPushClient = IntercomPushClient()

    override fun onNewToken(token: String) {
        // Registration runs in a coroutine on the scope from App.injector.getApplicationScope(),
        // so the Intercom and AppMetrica calls below do not wait for it.
        App.injector.getApplicationScope().launch {
            App.injector.getDeviceToken().requestRegisterDeviceTokenIfRequired(token)
        }

        intercomPushClient.sendTokenToIntercom(application, token)

        // A fresh AppMetricaMessagingService is created only to call processToken with this
        // service as the context.
        AppMetricaMessagingService().processToken(this, token)
    }

    /**
     * The order of checks decides ownership: a payload that AppMetrica recognises is never offered
     * to Intercom, and only payloads neither SDK claims reach the server-push parsing below.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        if (AppMetricaMessagingService.isNotificationRelatedToSDK(remoteMessage)) {
            AppMetricaMessagingService().processPush(this, remoteMessage)
        } else if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(application, data)
        } else {
            // A missing "id" throws from the !! and a non-numeric one throws from toLong; both are
            // caught, logged and the push is dropped. For example "42" gives 42L, while "abc"
            // shows nothing.
            val id = try {
                data["id"]!!.toLong()
            } catch (t: Throwable) {
                logPushError(data)
                return
            }

            val type = data["type"]

            // A push without a type is logged and never reported to analytics.
            if (type == null) {
                logPushError(data)
            } else {
                // Analytics is reported before dispatch, so pushes that a handler later
                // suppresses, such as a coffee card push under the premium navbar test, are still
                // counted.
                App.injector.getAnalytics().notificationReceived(remoteMessage)

                // Any type not listed falls through to handleDefault, so an unknown server type
                // still shows a default notification.
                when (type) {
                    "order_accept",
                    "order_open",
                    "order_remind",
                    "order_dispatch_gift",
                    "order_address",
                    "order_expire" -> handleOrder(data, id, type)
                    "coffee_card" -> handleCoffeeCard(data, id, type)
                    "subscription_bundle" -> handleSubscriptionBundle(data, id, type)
                    "24h_flash_sale" -> handle24hFlashSale(data, id, type)
                    "weekly_drop" -> handleWeeklyDrop(data, id, type)
                    "invite_friends_bonus_points_registration" -> handleInviteFriendsBonusPointsReceived(data, id, type)
                    "subscription_payment_failed" -> handleSubscriptionPaymentFailed(data, id, type)
                    "weekly_drop_subscription_trial", "weekly_drop_subscription_annual", "subscription_lifetime" -> handleWeeklyDropSubscriptionAfterOrder(data, id, type)
                    "weekly_drop_checkout", "weekly_drop_delivery_address" -> handleWeeklyDropNeedOrderComplete(data, id, type)
                    else -> handleDefault(data, id, type)
                }
            }
        }
    }

    /**
     * Resolves the "image_url" value through WebClient.getFullImageUrl and can return null.
     */
    private fun getImageUrl(data: Map<String, String?>): String? {
        return WebClient.getFullImageUrl(data["image_url"])
    }

    /**
     * Loads on the calling thread and returns null when there is no URL or when both attempts
     * fail.
     */
    private fun getImageIconBitmap(data: Map<String, String?>): Bitmap? {
        val imageUrl = getImageUrl(data)
        // A failed load is retried once
        return imageUrl?.let { ImageUtils.loadUrlSync(it) ?: ImageUtils.loadUrlSync(it) }
    }

    /**
     * When the large URL equals the normal one, including both being null, the already loaded
     * defaultIcon is reused instead of downloading again. If only the large URL is missing, the
     * result is null and no big picture is set.
     */
    private fun getBigPictureIconBitmap(data: Map<String, String?>, defaultIcon: Bitmap?): Bitmap? {
        val largeImageUrl = WebClient.getFullImageUrl(data["image_large_url"])
        val imageUrl = getImageUrl(data)
        return if (largeImageUrl == imageUrl) {
            defaultIcon
        } else {
            largeImageUrl?.let{ ImageUtils.loadUrlSync(it) ?: ImageUtils.loadUrlSync(it) }
        }
    }

    /**
     * Each id gets its own tag from getUniqueNotificationTag, so pushes with different ids get
     * different tags.
     */
    private fun handleDefault(data: Map<String, String?>, id: Long, type: String) {
        val imageIconBitmap = getImageIconBitmap(data)
        showNotification(
            data,
            id,
            type,
            getUniqueNotificationTag(id),
            "serverPushDefault",
            R.string.notification_channel_name_default,
            imageIconBitmap,
            getBigPictureIconBitmap(data, imageIconBitmap),
            true
        )
    }

    /**
     * Same image handling as handleDefault, but posted on the order channel.
     */
    private fun handleOrder(data: Map<String, String?>, id: Long, type: String) {
        val imageIconBitmap = getImageIconBitmap(data)
        showNotification(
            data,
            id,
            type,
            getUniqueNotificationTag(id),
            "serverPushOrder",
            R.string.notification_channel_name_order,
            imageIconBitmap,
            getBigPictureIconBitmap(data, imageIconBitmap),
            true
        )
    }

    private fun handleSubscriptionPaymentFailed(data: Map<String, String?>, id: Long, type: String) {
        try {
            // Nothing is shown while BasePresenter reports a
            // SubscriptionCardPaymentFailedPresenter among its presenters.
            if (!BasePresenter.isPresentersContains(SubscriptionCardPaymentFailedPresenter::class.java)) {
                // A bundled warning drawable is the small icon and no big picture is set.
                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.notification_product_warning)
                showNotification(
                    data,
                    id,
                    type,
                    getUniqueNotificationTag(id),
                    "serverPushOrder",
                    R.string.notification_channel_name_order,
                    bitmap,
                    null,
                    true
                )
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Only IllegalArgumentException is caught and logged here; any other exception leaves the
     * method.
     */
    private fun handleWeeklyDrop(data: Map<String, String?>, id: Long, type: String) {
        try {
            val serverNotificationBuilder = ServerNotificationBuilder(
                data,
                id,
                type,
                getUniqueNotificationTag(id),
                "serverPushWeeklyDrop",
                R.string.notification_channel_name_weekly_drop,
                enableSound = true
            )
            val imageUrl = WebClient.getFullImageUrl(data["image_url"])
            // The config flag chooses between the custom weekly drop layout, which receives the
            // resolved image URL, and the default population.
            if (App.injector.getConfig().isWeeklyDropCustomNotificationEnabled) {
                WeeklyDropNotificationHandler.populate(serverNotificationBuilder, imageUrl)
            } else {
                serverNotificationBuilder.populateAsDefaultNotification()
            }
            serverNotificationBuilder.showNotification()
        } catch (invalidValueException: IllegalArgumentException) {
            logPushError(data)
        }
    }

    private fun handleInviteFriendsBonusPointsReceived(data: Map<String, String?>, id: Long, type: String) {
        try {
            val serverNotificationBuilder = ServerNotificationBuilder(
                data,
                id,
                type,
                getUniqueNotificationTag(id),
                "serverPushBonusPoints",
                R.string.notification_channel_name_bonus_points,
                enableSound = true
            )
            // "bonus_points" must be present and an integer; otherwise the exception is caught
            // below and the payload is logged.
            val bonusPoints = data["bonus_points"]!!.toInt()
            InviteFriendsBonusPointsReceivedNotificationHandler.populate(serverNotificationBuilder, bonusPoints)
            serverNotificationBuilder.showNotification()

            // The preferences are written only after the notification was shown, so a failure
            // while building or showing it leaves them unchanged.
            Transaction.transaction {
                // Marks the referral as registered and resets the notification-opened,
                // profile-banner-closed and new-feature-opened flags to false, all inside one
                // Transaction.transaction block.
                this.put(
                    isInviteFriendsReferralRegisteredPreference,
                    true
                )
                putInviteFriendsReferralRegisteredNotificationOpenedInTransaction(this, false)
                ProfilePresenter.putInviteFriendsProfileBannerClosedInTransaction(this, false)
                ProfilePresenter.putProfileNewFeatureOpenedInTransaction(this, false)
            }
        } catch (t: Throwable) {
            logPushError(data)
        }
    }

    private fun handleWeeklyDropNeedOrderComplete(data: Map<String, String?>, id: Long, type: String) {
        try {
            // Nothing is shown while the weekly drop screen is visible, or when the payload cannot
            // be turned into a deeplink.
            // Push data values are never null.
            @Suppress("UNCHECKED_CAST")
            if (WeeklyDropPresenter.isVisible || !DeeplinkHandler.canHandleWeeklyDropNeedOrderComplete(data as Map<String, String>)) {
                return
            }

            // Milliseconds from now until the "expired" time, for example expired 10:00:00.000
            // with now 09:30:00.000 gives 1,800,000.
            val timeoutAfter = DateYYYYMMDDTHHMMSS_SSSZ(data["expired"]!!).calendar.timeInMillis - CommonUtils.getCurrentTimeMillis()

            val imageUrl = data["image_url"]
            // The image is requested at the platform's notification large-icon size, and unlike
            // getImageIconBitmap it is loaded only once with no retry.
            val imageWidth = App.injector.getApplicationContext().resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
            val imageHeight = App.injector.getApplicationContext().resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
            val smallIcon = WebClient.getFullImageUrl(imageUrl, imageWidth, imageHeight)?.let { ImageUtils.loadUrlSync(it) }

            // The tag is fixed rather than derived from the id, so every push of these two types
            // uses the same tag.
            val serverNotificationBuilder = ServerNotificationBuilder(
                data,
                id,
                type,
                "serverPushWeeklyDropNeedOrderComplete",
                "serverPushWeeklyDropNeedOrderComplete",
                R.string.notification_channel_name_weekly_drop_need_order_complete,
                enableSound = true
            )
            serverNotificationBuilder.populateAsDefaultNotification(smallIcon)
            serverNotificationBuilder.setTimeoutAfter(timeoutAfter)
            // Only-alert-once is set on the builder together with the timeout before showing.
            serverNotificationBuilder.setOnlyAlertOnce(true)
            serverNotificationBuilder.showNotification()

        } catch (t: Throwable) {
            logPushError(data)
        }
    }

    private fun handleWeeklyDropSubscriptionAfterOrder(data: Map<String, String?>, id: Long, type: String) {
        // A lifetime subscription push is dropped unless the A/B test enables lifetime
        // subscriptions; trial and annual types are always shown.
        if (type == "subscription_lifetime" && !App.injector.getAbTest().isLifetimeSubscriptionActive) {
            return
        }
        val imageIconBitmap = getImageIconBitmap(data)
        showNotification(
            data,
            id,
            type,
            "serverPushWeeklyDropSubscription",
            "serverPushWeeklyDropSubscription",
            R.string.notification_channel_name_subscription,
            imageIconBitmap,
            getBigPictureIconBitmap(data, imageIconBitmap),
            true
        )
    }

    private fun handleCoffeeCard(data: Map<String, String?>, id: Long, type: String) {
        // Coffee card pushes are skipped entirely while the premium navbar test is active.
        if (App.injector.getAbTest().isPremiumNavbarActive) {
            return
        }
        try {
            val serverNotificationBuilder = ServerNotificationBuilder(
                data,
                id,
                type,
                "serverPushCoffeeCard",
                "serverPushCoffeeCard",
                R.string.notification_channel_name_coffee_card,
                enableSound = true
            )
            // "points" must be present and an integer; a missing or invalid value is caught below
            // and logged.
            val points = data["points"]!!.toInt()
            CoffeeCardNotificationHandler.populate(serverNotificationBuilder, points)
            serverNotificationBuilder.showNotification()
        } catch (t: Throwable) {
            logPushError(data)
        }
    }

    private fun handle24hFlashSale(data: Map<String, String?>, id: Long, type: String) {
        // The small icon is a vector drawable turned into a bitmap by BitmapUtils, no big picture
        // is set and the tag is fixed.
        showNotification(
            data,
            id,
            type,
            "serverPush24HoursFlashSale",
            "serverPush24HoursFlashSale",
            R.string.notification_channel_name_24h_flash_sale,
            BitmapUtils.getVectorBitmap(R.drawable.notification_24h_flash_sale, resources),
            null,
            true
        )
    }

    private fun handleSubscriptionBundle(data: Map<String, String?>, id: Long, type: String) {
        // Here the tag and the channel id differ, and both icons come from bundled drawables
        // rather than the payload.
        showNotification(
            data,
            id,
            type,
            "serverPush24HoursSubscriptionBundle",
            "serverPush24HoursOffer",
            R.string.notification_channel_name_24h_offer,
            BitmapFactory.decodeResource(resources, R.drawable.notification_24h_subscription_bundle),
            BitmapFactory.decodeResource(resources, R.drawable.subscription_bundle_product),
            true
        )
    }

    /**
     * For example id 42 gives "serverPushDefault42"; the default, order, payment-failed, weekly
     * drop and bonus-points handlers use this form.
     */
    private fun getUniqueNotificationTag(id: Long): String {
        return "serverPushDefault$id"
    }

    /**
     * Shared path for handlers that only need the default layout; only IllegalArgumentException
     * from the builder is caught and logged, any other exception leaves the method.
     */
    private fun showNotification(
        data: Map<String, String?>,
        id: Long,
        type: String,
        notificationUniqueTag: String,
        channelId: String,
        @StringRes
        channelNameId: Int,
        smallIcon: Bitmap?,
        bigPictureIcon: Bitmap?,
        enableSound: Boolean
    ) {
        try {
            val serverNotificationBuilder =
                ServerNotificationBuilder(data, id, type, notificationUniqueTag, channelId, channelNameId, enableSound)
            serverNotificationBuilder.populateAsDefaultNotification(smallIcon, bigPictureIcon)
            serverNotificationBuilder.showNotification()
        } catch (invalidValueException: IllegalArgumentException) {
            logPushError(data)
        }
    }

    companion object {
        /**
         * Both preferences default to false when never written.
         */
        private val isInviteFriendsReferralRegisteredPreference = App.injector.getBooleanPreference("isInviteFriendsReferralRegistered", false)
        fun isInviteFriendsReferralRegistered() = isInviteFriendsReferralRegisteredPreference.get()
        /**
         * Lets other code write the registered flag as part of its own transaction.
         */
        fun putInviteFriendsReferralRegisteredInTransaction(transaction: TransactionInterface, value: Boolean) = transaction.put(isInviteFriendsReferralRegisteredPreference, value)

        private val isInviteFriendsReferralRegisteredNotificationOpenedPreference = App.injector.getBooleanPreference("isInviteFriendsReferralRegisteredNotificationOpened", false)
        fun isInviteFriendsReferralRegisteredNotificationOpened() = isInviteFriendsReferralRegisteredNotificationOpenedPreference.get()
        /**
         * Writes the opened flag directly on the preference rather than through a
         * TransactionInterface.
         */
        fun setInviteFriendsReferralRegisteredNotificationOpened(isOpened: Boolean) = isInviteFriendsReferralRegisteredNotificationOpenedPreference.set(isOpened)
        fun putInviteFriendsReferralRegisteredNotificationOpenedInTransaction(transaction: TransactionInterface, value: Boolean) = transaction.put(isInviteFriendsReferralRegisteredNotificationOpenedPreference, value)

        /**
         * Logs the whole payload map as a string under "bad_push" so a rejected push can be
         * inspected.
         */
        private fun logPushError(data: Map<String, String?>) {
            LogUtils.logError("bad_push", data.toString())
        }
    }
}
