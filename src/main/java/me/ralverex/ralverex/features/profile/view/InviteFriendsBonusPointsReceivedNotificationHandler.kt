/*
 * Fills a server notification builder for the bonus-points event: it sets the event category and
 * the shared notification colour, then picks the layouts. On Android O and later a large custom
 * layout is built with the formatted points text. When
 * WeeklyDropNotificationHandler.isNotificationBigAllowed() returns true, that layout becomes the
 * content view. Otherwise a small layout with the same text is the content, and the large one, if
 * it exists, becomes the expanded view.
 */
package me.ralverex.ralverex.features.profile.view

import android.app.Notification
import android.os.Build
import android.widget.RemoteViews
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.ServerNotificationBuilder
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropNotificationHandler
import me.ralverex.ralverex.utils.CommonUtils

object InviteFriendsBonusPointsReceivedNotificationHandler {
    fun populate(notificationBuilder: ServerNotificationBuilder, bonusPoints: Int) {
        val builder = notificationBuilder.builder
        val applicationContext = App.injector.applicationContext
        builder.setCategory(Notification.CATEGORY_EVENT)
        ServerNotificationBuilder.setNotificationColor(builder, applicationContext)
        // customView stays null below API 26, so the branches below must cope with having no large
        // layout.
        val customView: RemoteViews? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RemoteViews(
                CommonUtils.getPackageName(applicationContext),
                R.layout.invite_friends_bonus_points_received_notification
            ).also { customView ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    // setViewOutlinePreferredRadiusDimen exists only from API 31, hence the nested
                    // version check.
                    customView.setViewOutlinePreferredRadiusDimen(
                        R.id.view_content,
                        R.dimen.custom_notification_corner_radius
                    )
                // The description resource is a format template, and the points, already formatted
                // by Formatter.formatIntegerNumber, fill its placeholder.
                customView.setTextViewText(
                    R.id.text_description,
                    applicationContext.getString(R.string.invite_friends_bonus_points_received_notification_description)
                        .format(Formatter.formatIntegerNumber(bonusPoints))
                )
            }
        } else
            null

        if (WeeklyDropNotificationHandler.isNotificationBigAllowed())
            builder.setCustomContentView(customView)
        else {
            // The small layout is built at any API level and gets the same radius guard and
            // description text as the large one.
            val smallView = RemoteViews(
                CommonUtils.getPackageName(applicationContext),
                R.layout.invite_friends_bonus_points_received_notification_small
            ).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    setViewOutlinePreferredRadiusDimen(
                        R.id.view_content,
                        R.dimen.custom_notification_corner_radius
                    )
                setTextViewText(
                    R.id.text_description,
                    applicationContext.getString(R.string.invite_friends_bonus_points_received_notification_description)
                        .format(Formatter.formatIntegerNumber(bonusPoints))
                )
            }
            builder.setContent(smallView)
            // The expanded view is attached only when the large layout was built, that is, on API
            // 26 and later.
            if (customView != null) builder.setCustomBigContentView(customView)
        }
    }
}
