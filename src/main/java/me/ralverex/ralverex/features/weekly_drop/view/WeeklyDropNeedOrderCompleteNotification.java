/*
 * Removes the notification posted with tag serverPushWeeklyDropNeedOrderComplete and id 0.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import me.ralverex.ralverex.utils.NotificationUtils;

public abstract class WeeklyDropNeedOrderCompleteNotification {

    public static void cancelNotification() {
        NotificationUtils.getNotificationManager().cancel("serverPushWeeklyDropNeedOrderComplete", 0);
    }

}
