/*
 * Checks that the system's notification block-state broadcasts reach analytics as events. The
 * helper sends an intent to this app's package, runs the main looper until the broadcast has been
 * handled, and then reads only the new events from the events log. One test blocks the whole app;
 * the other unblocks one channel, then sends a channel intent with no extras.
 */
package me.ralverex.ralverex.utils

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.dev.presenter.AnalyticsEventsPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsStateChangedReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The system tells the app's manifest receiver; the events log shows what reached analytics. */
    private fun systemSends(intent: Intent): List<String> {
        AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.set(true)
        // The highest id already logged (0 for an empty log). The filter below keeps only larger
        // ids, so events from earlier sends are not counted.
        val before = App.injector.analytics.getEventsLog().lastOrNull()?.id ?: 0
        app.sendBroadcast(intent.setPackage(app.packageName))
        // Runs the queued delivery now; without it the log could be read before the receiver has
        // run.
        shadowOf(Looper.getMainLooper()).idle()
        return App.injector.analytics.getEventsLog().filter { it.id > before && it.eventName.startsWith("Notifications permission") }
            .map { "${it.eventName} ${it.attributes}" }
    }

    @Test
    fun blockingTheAppsNotificationsIsReported() {
        val events = systemSends(Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED).putExtra(NotificationManager.EXTRA_BLOCKED_STATE, true))
        assertEquals(1, events.size)
        assertEquals(true, events[0].startsWith("Notifications permission system changed") && "allowed=false" in events[0])
    }

    @Test
    fun aChannelChangeIsReportedWithItsChannelAndOnlyWithOne() {
        val events = systemSends(Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
            .putExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID, "serverPushOrder").putExtra(NotificationManager.EXTRA_BLOCKED_STATE, false))
        assertEquals(1, events.size)
        assertEquals(true, events[0].startsWith("Notifications permission channel system changed") && "allowed=true" in events[0] && "channel=serverPushOrder" in events[0])
        // This intent has no channel id and no blocked state, so no event must be logged. The
        // event from the send above is excluded by its id.
        assertEquals(emptyList<String>(), systemSends(Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)))
    }
}
