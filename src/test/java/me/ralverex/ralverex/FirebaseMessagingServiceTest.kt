/*
 * Robolectric tests of FirebaseMessagingService against the shared loopback test server. Each test
 * builds a RemoteMessage from string pairs and delivers it through push on a worker thread while
 * draining the main looper, then inspects what the shadow NotificationManager holds. The config is
 * requested and awaited before every test. The tests cover an order push's channel, texts,
 * downloaded large icon and tap path through the splash, the big-picture style, the mapping of
 * each type to a channel and tag, and pushes that post nothing.
 */
package me.ralverex.ralverex

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceTest {
    /**
     * The field initializer runs for each test instance, so every test starts with WebClient
     * pointed at the server and its hooks at their defaults.
     */
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun config() {
        App.injector.config.requestConfig()
        // Drives the main looper until the config request has finished.
        TestServer.await { !App.injector.config.isUpdating }
    }

    /** Delivers a push as Firebase does, on a worker thread of its own, while the main thread runs. */
    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        val bundle = Bundle().apply { data.forEach { putString(it.first, it.second) } }
        var failure: Throwable? = null
        // A throw inside the delivery thread is kept and rethrown on the test thread below, so an
        // exception fails the test instead of ending only that thread.
        val delivery = Thread { try { service.onMessageReceived(RemoteMessage(bundle)) } catch (t: Throwable) { failure = t } }.apply { start() }
        // Idling the main looper while the thread is alive lets work posted to the main thread
        // run; a delivery that waits on the main thread would otherwise hang.
        while (delivery.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        failure?.let { throw it }
    }

    /**
     * Looks a notification up by tag with id 0; a default-kind push gets the tag serverPushDefault
     * followed by its id.
     */
    private fun posted(tag: String): Notification? =
        shadowOf(manager).activeNotifications.firstOrNull { it.tag == tag && it.id == 0 }?.notification

    @Test
    fun anOrderPushShowsItsNotificationAndItsTapOpensTheSplashThatReportsItAndRoutes() {
        // nanoTime gives an id unlikely to match a notification an earlier test of the sandbox
        // left, so the tag picks out this push's.
        val id = System.nanoTime()
        push("id" to "$id", "type" to "order_dispatch_gift", "title" to "Your gift is on its way", "body" to "Track it in your orders",
            "image_url" to "${server.baseUrl}/images/p1_0.png", "source" to "email", "deeplink" to "kind=weekly_drop")
        val notification = posted("serverPushDefault$id")!!
        assertEquals("serverPushOrder", notification.channelId)
        assertEquals("Your gift is on its way", notification.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals("Track it in your orders", notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertNotNull("the server's image is the large icon", notification.getLargeIcon())
        assertTrue(server.received.contains("GET /images/p1_0.png"))

        // Sending the content intent only records the started activity; the test then builds that
        // activity itself from the recorded intent.
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        // The source extra joins the push's type and source with a space.
        assertEquals("order_dispatch_gift email", opened.getStringExtra("serverPushSource"))
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(opened.component!!.className) as Class<Activity>, opened).setup()
        // The splash reports the open to the server with the push id and then routes, both
        // asynchronously, hence the longer wait for the request and the next started activity.
        TestServer.await(20_000) { server.received.contains("POST /api/v1/users/tasks/$id/open") && shadowOf(app).peekNextStartedActivity() != null }
        // its deeplink opens the weekly drops
        assertEquals(WeeklyDropActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPushWithAPictureAndNoBodyExpandsToItsPicture() {
        val id = System.nanoTime()
        push("id" to "$id", "type" to "order_accept", "title" to "Look", "image_url" to "${server.baseUrl}/images/p1_0.png",
            "image_large_url" to "${server.baseUrl}/images/p2_0.png")
        // With no body and a large image URL, the template extra names BigPictureStyle.
        assertEquals(Notification.BigPictureStyle::class.java.name, posted("serverPushDefault$id")!!.extras.getString(Notification.EXTRA_TEMPLATE))
    }

    @Test
    fun eachTypeIsSortedOntoItsChannelAndTagWithItsViews() {
        val id = System.nanoTime()
        // type, extra data -> channel, tag
        val shown = listOf(
            Triple("order_accept", emptyList<Pair<String, String>>(), "serverPushOrder" to "serverPushDefault"),
            Triple("weekly_drop", listOf("image_url" to "${server.baseUrl}/images/p2_0.png"), "serverPushWeeklyDrop" to "serverPushDefault"),
            Triple("invite_friends_bonus_points_registration", listOf("bonus_points" to "10000"), "serverPushBonusPoints" to "serverPushDefault"),
            Triple("subscription_payment_failed", emptyList(), "serverPushOrder" to "serverPushDefault"),
            Triple("24h_flash_sale", emptyList(), "serverPush24HoursFlashSale" to "serverPush24HoursFlashSale"),
            Triple("subscription_bundle", emptyList(), "serverPush24HoursOffer" to "serverPush24HoursSubscriptionBundle"),
            Triple("weekly_drop_subscription_trial", emptyList(), "serverPushWeeklyDropSubscription" to "serverPushWeeklyDropSubscription"),
            Triple("a_new_kind", emptyList(), "serverPushDefault" to "serverPushDefault"))
        // Pushes go one id apart, id + i, so each default-tagged notification is found by its
        // index.
        shown.forEachIndexed { i, (type, extra) -> push("id" to "${id + i}", "type" to type, "title" to "T$i", "body" to "B$i", *extra.toTypedArray()) }
        shown.forEachIndexed { i, (type, _, where) ->
            val tag = if (where.second == "serverPushDefault") "serverPushDefault${id + i}" else where.second
            val notification = posted(tag)
            assertNotNull(type, notification)
            assertEquals(type, where.first, notification!!.channelId)
            // Every channel a type lands on must have a sound set.
            assertNotNull(type, manager.getNotificationChannel(where.first).sound)
        }
        // the custom views: the weekly drop's, tinted from the product image, and the bonus points'
        assertEquals(R.layout.weekly_drop_notification_small, posted("serverPushDefault${id + 1}")!!.contentView.layoutId)
        // The bonus notification's RemoteViews are inflated to read its text: bonus_points 10000
        // shows grouped as 10,000.
        val bonus = posted("serverPushDefault${id + 2}")!!.contentView.apply(app, null)
        assertTrue(bonus.findViewById<android.widget.TextView>(R.id.text_description).text.contains("10,000"))
        // Handling the registration bonus push also sets the referral flag read back here.
        assertEquals(true, FirebaseMessagingService.isInviteFriendsReferralRegistered())
    }

    @Test
    fun pushesThatAreNotShown() {
        // Counts every notification beforehand, so any push below that posts one fails the final
        // check.
        val before = shadowOf(manager).allNotifications.size
        // Pushes with no id, an id that is not a number, and no type.
        push("type" to "order_accept", "title" to "no id")
        push("id" to "x1", "type" to "order_accept")
        push("id" to "1", "title" to "no type")
        // the coffee card tab gave way to the premium navbar; lifetime offers need their A/B test
        push("id" to "2", "type" to "coffee_card", "points" to "3")
        push("id" to "3", "type" to "subscription_lifetime")
        // a bad value of a type's own field
        push("id" to "4", "type" to "invite_friends_bonus_points_registration")
        // an order to complete for a product that is not the current drop's, or expired
        push("id" to "5", "type" to "weekly_drop_checkout", "product_id" to "999999", "expired" to "2100-01-01T00:00:00.000+0000")
        // A product id of 1 with an expiry in the past.
        push("id" to "6", "type" to "weekly_drop_checkout", "product_id" to "1", "expired" to "2000-01-01T00:00:00.000+0000")
        assertEquals(before, shadowOf(manager).allNotifications.size)
        // The fixed tag of that checkout type must hold nothing either.
        assertNull(posted("serverPushWeeklyDropNeedOrderComplete"))
    }
}
