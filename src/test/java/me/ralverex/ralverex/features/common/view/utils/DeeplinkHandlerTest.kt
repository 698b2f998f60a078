/*
 * Robolectric tests of deeplink routing, covering links that enter through SplashActivity and each
 * link kind passed straight to DeeplinkHandler.handleDeeplink. Every check drains the
 * started-activity queue before and after its step, then reduces each started intent to a string
 * with target. A route therefore reads as the activity, its fragment tags in brackets and its
 * sorted extras, or as the action and data for an intent with no component. Routes that start
 * several activities are joined with " > " in the order they were started.
 */
package me.ralverex.ralverex.features.common.view.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.features.common.view.UpdateApplicationActivity
import me.ralverex.ralverex.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DeeplinkHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The activities started since the last call, in order (Robolectric hands the latest first). */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /** Where an intent leads: the activity and the fragment tags it opens with, or the action and data. */
    private fun target(intent: Intent): String = intent.component?.let { component ->
        component.className.substringAfterLast('.') + (intent.getParcelableArrayListExtra<Bundle>("fragments")?.map { it.getString("fragmentTag") } ?: "") +
            (intent.extras?.keySet()?.minus("fragments")?.sorted()?.joinToString("") { " $it=" + intent.extras!!.get(it) } ?: "")
    } ?: "${intent.action} ${intent.data}"

    /** Opens the splash as the system would and returns the activities it starts. */
    private fun launch(intent: Intent): List<Intent> {
        // Drains what earlier steps started, so the value returned holds only what this splash
        // starts.
        started()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent.setClass(app, SplashActivity::class.java)).setup()
        // The splash finishes once it has routed; the 20 s covers its server calls.
        TestServer.await(20_000) { splash.get().isFinishing }
        // Takes the splash through the rest of its lifecycle before the queue is read.
        splash.pause().stop().destroy()
        return started()
    }

    @Test
    fun theSplashRoutesAppLinksSchemeLinksAndPushLinks() {
        val server = TestServer.use()
        // The server maps the id cart1 to these attributes, and the app routes by them.
        server.state.deeplinks["cart1"] = mapOf("attributes" to mapOf("kind" to "cart", "utm_source" to "mail"))

        // an https app link: its id is resolved by the server into the link's attributes
        val cart = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/l/cart1"))).single()
        // The path segment after /l/ is the id the server is asked to resolve.
        assertTrue(server.received.any { it.startsWith("GET /api/v1/deeplinks/cart1/details") })
        assertEquals("MainActivity[cart]", target(cart))
        // The shell is actually built from the routed intent, to check that it opens on the cart
        // stack.
        val shell = Robolectric.buildActivity(MainActivity::class.java, cart).setup().get()
        assertEquals("cart", shell.getCurrentFragmentStackTag())

        // a ralverex://app link
        assertEquals(listOf("MainActivity[catalog, category]"),
            launch(Intent(Intent.ACTION_VIEW, Uri.parse("ralverex://app?kind=category&category_id=21"))).map { target(it) })

        // a push's link, whose opening is reported
        val push = Intent().putExtra("uriFromPush", Uri.parse("ralverex://app?kind=weekly_drop")).putExtra("serverPushId", 77L)
        assertEquals(listOf("WeeklyDropActivity"), launch(push).map { target(it) })
        // The report carries push 77's id; it is awaited because it can be sent after the routing
        // is done.
        TestServer.await { server.received.contains("POST /api/v1/users/tasks/77/open") }
    }

    @Test
    fun eachKindReachesItsScreenAndWhatTheFlagsCloseGoesToTheFirstScreen() {
        TestServer.use()
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        val drops = App.injector.weeklyDropProducts
        drops.requestWeeklyDropProducts()
        // The current product's id is needed for the delivery and checkout links below.
        TestServer.await { !drops.isUpdating && drops.currentProduct != null }
        val product = drops.currentProduct!!.id.toString()
        // Formats the time shift ms from now in the app's date format: +3_600_000 is an hour
        // ahead, and −3_600_000 an hour past, which counts as expired.
        fun expired(shift: Long) = TimeUtils.DATE_FORMAT_YYYYMMDDTHHMMSS_SSSZ.format(Date(System.currentTimeMillis() + shift))
        // One host activity is built once and used as the starting point for every route.
        val host = Robolectric.buildActivity(UpdateApplicationActivity::class.java).setup().get() // a first launch, signed out
        // The screen that unknown, invalid, expired or flag-closed links fall back to.
        val first = "WeeklyDropActivity"
        val routes = listOf( // the link's attributes, then the screens it opens
            "kind=url;url=https://shop.example/news" to "android.intent.action.VIEW https://shop.example/news",
            "kind=email;recipient_email=help@shop.example" to "android.intent.action.SENDTO mailto:",
            "kind=profile" to "MainActivity[store, profile]",
            "kind=invite_friends_bonus_points_registration" to "MainActivity[store, profile]",
            "kind=order" to "MainActivity[store, profile] > OrdersActivity",
            "kind=home" to "MainActivity[store]",
            "kind=cart" to "MainActivity[cart]",
            "kind=category;category_id=21" to "MainActivity[catalog, category]",
            "kind=subscription_bundle" to "MainActivity[store, subscription_bundle]",
            "kind=lifestyle" to "MainActivity[lifestyle]",
            "kind=24h_flash_sale" to "MainActivity from24hFlashSalePush=true",
            "kind=weekly_drop" to first,
            "kind=weekly_drop_delivery_address;product_id=$product;expired=${expired(3_600_000)}" to "WeeklyDropActivity[main, delivery]",
            "kind=weekly_drop_checkout;product_id=$product;expired=${expired(3_600_000)}" to "WeeklyDropActivity[main, delivery, checkout]",
            "kind=weekly_drop_checkout;product_id=$product;expired=${expired(-3_600_000)}" to first, // expired
            "kind=spin_win_temu_category" to "WeeklyDropActivity[main, buy_2_items]",
            "kind=weekly_drop_subscription_trial" to "WeeklyDropActivity fromSubscriptionTrialPush=true",
            "kind=weekly_drop_subscription_annual" to "WeeklyDropActivity fromSubscriptionAnnualPush=true",
            "kind=subscription_change_payment_method;subscription_id=5" to "SubscriptionCardPaymentFailedActivity paymentMethod=null subscriptionId=5",
            "kind=invite_friends;id=9" to "InviteFriendsOnboardingActivity linkId=9",
            "kind=coffee_card" to first, // closed by the code's premium navbar flag
            "kind=subscription_lifetime" to first, // closed by the code's lifetime flag
            "kind=no_such_kind" to first,
            "utm_source=mail" to first,
            "kind=category;category_id=x" to first,
            "kind=fake_drops" to first, // with the fake drops asked for: last, as it clears the drops
        )
        // The finally block turns fake drops off even when a route assert fails, so later tests
        // see the real drops.
        try {
            for ((attributes, screens) in routes) {
                started()
                // Splits on ';' and each pair at its first '=', so kind=category;category_id=21
                // becomes a map of kind to category and category_id to 21.
                DeeplinkHandler.handleDeeplink(attributes.split(';').associate { it.substringBefore('=') to it.substringAfter('=') }, host, false)
                // The attributes string is the failure message, so a failure names the route that
                // went wrong.
                assertEquals(attributes, screens, started().joinToString(" > ") { target(it) })
            }
            assertTrue(drops.isFakeDropsActive)
        } finally {
            drops.isFakeDropsActive = false
        }
    }
}
