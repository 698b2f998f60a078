/*
 * Builds and posts a system notification from a server push payload map. The constructor reads
 * title and body from the map, creates the notification channel on Android O and later, and
 * prepares one shared Notification.Builder. Callers then optionally fill that builder with
 * populateAsDefaultNotification, setTimeoutAfter and setOnlyAlertOnce. Last comes
 * showNotification, which attaches a tap intent that opens SplashActivity with the push extras and
 * posts the notification under notificationTag.
 */
package me.ralverex.ralverex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.TaskStackBuilder
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.NotificationUtils

/**
 * Each instance carries one push, and every public method changes the same builder, so
 * showNotification has to come after the other calls for their settings to be included.
 */
class ServerNotificationBuilder(
        private val data: Map<String, Any?>,
        private val pushId: Long,
        private val pushType: String,
        private val notificationTag: String,
        channelId: String,
        @StringRes channelNameRes: Int,
        enableSound: Boolean
) {
    /**
     * The values are cast directly to String?, so a non-string value under "body" or "title"
     * throws ClassCastException during construction.
     */
    val body: String? = data["body"] as String?
    private val title: String? = data["title"] as String?
    private val manager: NotificationManager = NotificationUtils.notificationManager
    private val context = App.injector.applicationContext
    val builder: Notification.Builder

    init {
        // Channels exist only from API 26, so the channel is created before the builder is bound
        // to channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createServerPushNotificationChannel(manager, channelId, channelNameRes, enableSound)
        }
        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, channelId)
        } else {
            Notification.Builder(context)
        }.apply {
            setSmallIcon(R.drawable.intercom_push_icon)
            setAutoCancel(true)
            // This keeps the system from adding its own suggested replies and actions, an option
            // that exists only from API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setAllowSystemGeneratedContextualActions(false)
            }
        }
    }

    private fun createServerPushNotificationChannel(manager: NotificationManager, channelId: String, @StringRes nameRes: Int, highPriority: Boolean) {
        val name = App.injector.applicationContext.getString(nameRes)
        // enableSound from the constructor arrives here as highPriority. True gives
        // IMPORTANCE_HIGH with vibration and lights, and false gives IMPORTANCE_LOW.
        val channel = NotificationChannel(channelId, name, if (highPriority) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW)
        if (highPriority) {
            channel.enableVibration(true)
            channel.enableLights(true)
        }
        // The bundled raw sound is set on the channel whether highPriority is true or false.
        val sound = Uri.parse("android.resource://" + CommonUtils.getPackageName(context) + "/raw/melodic_stinger_blissful_bells")
        channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
        manager.createNotificationChannel(channel)
    }

    /**
     * JvmOverloads gives Java callers overloads taking zero, one or two bitmaps.
     */
    @JvmOverloads
    fun populateAsDefaultNotification(largeIcon: Bitmap? = null, bigPicture: Bitmap? = null) {
        setNotificationColor(builder, context)
        builder.setCategory(Notification.CATEGORY_EVENT)
        title?.let {
            builder.setContentTitle(it)
        }
        body?.let {
            builder.setContentText(it)

            // A big picture takes precedence, so the big-text style is set only when no picture is
            // given.
            if (bigPicture == null) {
                builder.setStyle(Notification.BigTextStyle().bigText(body))
            }
        }
        bigPicture?.let {
            // The cast selects the Bitmap overload of bigLargeIcon, and null hides the large icon
            // in the expanded view so only the picture shows.
            builder.setStyle(Notification.BigPictureStyle().bigPicture(it).bigLargeIcon(null as Bitmap?))
        }
        largeIcon?.let {
            builder.setLargeIcon(it)
        }
    }

    /**
     * Returns whether the timeout, in milliseconds, was applied. Below API 26 it is skipped and
     * false is returned.
     */
    fun setTimeoutAfter(timeout: Long): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setTimeoutAfter(timeout)
            return true
        } else {
            return false
        }
    }

    fun setOnlyAlertOnce(value: Boolean) {
        builder.setOnlyAlertOnce(value)
    }

    fun showNotification() {
        val backStackBuilder = TaskStackBuilder.create(context)
        val backIntent = Intent(context, SplashActivity::class.java).apply {
            // Using the tag as a category makes intents for different tags unequal, so their
            // PendingIntents stay separate even though they share request code 0.
            addCategory(notificationTag)
            putExtra("serverPushId", pushId)
            putExtra("serverPushType", pushType)
            // The source is appended after a space when present. For example, pushType "news" with
            // source "promo" gives "news promo", and no source gives "news".
            putExtra("serverPushSource", pushType + ((this@ServerNotificationBuilder.data["source"] as String?)?.let { " $it" } ?: ""))
            val deeplinkData = this@ServerNotificationBuilder.data["deeplink"] as String?
            putExtra("uriFromPush", deeplinkData?.let { Uri.parse("ralverex://app?$it") })
        }
        backStackBuilder.addNextIntent(backIntent)
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent so that this push's extras
        // are the ones delivered.
        val pendingIntent = backStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)
        // The id is always 0, so the tag alone identifies the notification, and a later push with
        // the same tag replaces the one on screen.
        manager.notify(notificationTag, 0, builder.build())
    }

    companion object {
        @JvmStatic
        fun setNotificationColor(builder: Notification.Builder, context: Context) {
        }
    }

}
