package me.ralverex.ralverex.features.common.view.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.checkout.view.SubscriptionCardPaymentFailedActivity
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.features.common.view.UpdateApplicationActivity
import me.ralverex.ralverex.features.profile.model.dto.TokenType
import me.ralverex.ralverex.features.profile.view.InviteFriendsOnboardingActivity
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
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
        component.className.substringAfterLast('.') + (intent.getParcelableArrayListExtra<Bundle>("fragments")?.map { it.getString("fragmentTag") } ?: "")
    } ?: "${intent.action} ${intent.data}"

    /** Opens the splash as the system would and returns the activities it starts. */
    private fun launch(intent: Intent): List<Intent> {
        started()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent.setClass(app, SplashActivity::class.java)).setup()
        TestServer.await(20_000) { splash.get().isFinishing }
        splash.pause().stop().destroy()
        return started()
    }

    @Test
    fun theSplashRoutesAppLinksSchemeLinksAndPushLinks() {
        val server = TestServer.use()
        server.state.deeplinks["cart1"] = mapOf("attributes" to mapOf("kind" to "cart", "utm_source" to "mail"))

        // an https app link: its id is resolved by the server into the link's attributes
        val cart = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/l/cart1"))).single()
        assertTrue(server.received.any { it.startsWith("GET /api/v1/deeplinks/cart1/details") })
        assertEquals("MainActivity[cart]", target(cart))
        val shell = Robolectric.buildActivity(MainActivity::class.java, cart).setup().get()
        assertEquals("cart", shell.getCurrentFragmentStackTag())

        // a ralverex://app link
        assertEquals(listOf("MainActivity[catalog, category]"),
            launch(Intent(Intent.ACTION_VIEW, Uri.parse("ralverex://app?kind=category&category_id=21"))).map { target(it) })

        // a push's link, whose opening is reported
        val push = Intent().putExtra("uriFromPush", Uri.parse("ralverex://app?kind=weekly_drop")).putExtra("serverPushId", 77L)
        assertEquals(listOf("WeeklyDropActivity"), launch(push).map { target(it) })
        assertTrue(server.received.contains("POST /api/v1/users/tasks/77/open"))
    }

    @Test
    fun eachKindReachesItsScreenAndWhatTheFlagsCloseGoesToTheFirstScreen() {
        TestServer.use()
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        val drops = App.injector.weeklyDropProducts
        drops.requestWeeklyDropProducts()
        TestServer.await { !drops.isUpdating && drops.currentProduct != null }
        App.injector.getObjectPreference("accessTokenV2", TokenType::class.java, null).set(null) // signed out
        val host = Robolectric.buildActivity(UpdateApplicationActivity::class.java).setup().get()
        started()
        fun route(vararg attributes: Pair<String, String>): List<String> {
            DeeplinkHandler.handleDeeplink(mapOf(*attributes), host, false)
            return started().map { target(it) }
        }
        val current = drops.currentProduct!!.id.toString()
        val later = TimeUtils.DATE_FORMAT_YYYYMMDDTHHMMSS_SSSZ.format(Date(System.currentTimeMillis() + 3_600_000))
        val past = TimeUtils.DATE_FORMAT_YYYYMMDDTHHMMSS_SSSZ.format(Date(System.currentTimeMillis() - 3_600_000))
        val firstScreen = listOf("WeeklyDropActivity")

        // outside the app
        assertEquals(listOf("android.intent.action.VIEW https://shop.example/news"), route("kind" to "url", "url" to "https://shop.example/news"))
        assertEquals(listOf("android.intent.action.SENDTO mailto:"), route("kind" to "email", "recipient_email" to "help@shop.example"))

        // the store shell's tabs and screens
        assertEquals(listOf("MainActivity[store, profile]"), route("kind" to "profile"))
        assertEquals(listOf("MainActivity[store, profile]", "OrdersActivity"), route("kind" to "order"))
        assertEquals(listOf("MainActivity[store]"), route("kind" to "home"))
        assertEquals(listOf("MainActivity[cart]"), route("kind" to "cart"))
        assertEquals(listOf("MainActivity[catalog, category]"), route("kind" to "category", "category_id" to "21"))
        assertEquals(listOf("MainActivity[store, subscription_bundle]"), route("kind" to "subscription_bundle"))
        assertEquals(listOf("MainActivity[lifestyle]"), route("kind" to "lifestyle"))
        assertEquals(listOf("MainActivity[store, profile]"), route("kind" to "invite_friends_bonus_points_registration"))
        DeeplinkHandler.handleDeeplink(mapOf("kind" to "24h_flash_sale"), host, false)
        assertTrue(started().single().getBooleanExtra("from24hFlashSalePush", false))

        // the weekly drops and their flows
        assertEquals(firstScreen, route("kind" to "weekly_drop"))
        assertEquals(listOf("WeeklyDropActivity[main, delivery]"), route("kind" to "weekly_drop_delivery_address", "product_id" to current, "expired" to later))
        assertEquals(listOf("WeeklyDropActivity[main, delivery, checkout]"), route("kind" to "weekly_drop_checkout", "product_id" to current, "expired" to later))
        assertEquals(firstScreen, route("kind" to "weekly_drop_checkout", "product_id" to current, "expired" to past))
        assertEquals(listOf("WeeklyDropActivity[main, buy_2_items]"), route("kind" to "spin_win_temu_category"))
        DeeplinkHandler.handleDeeplink(mapOf("kind" to "weekly_drop_subscription_trial"), host, false)
        assertTrue(started().single().getBooleanExtra("fromSubscriptionTrialPush", false))
        DeeplinkHandler.handleDeeplink(mapOf("kind" to "weekly_drop_subscription_annual"), host, false)
        assertTrue(started().single().getBooleanExtra("fromSubscriptionAnnualPush", false))
        try {
            assertEquals(firstScreen, route("kind" to "fake_drops"))
            assertTrue(drops.isFakeDropsActive)
        } finally {
            drops.isFakeDropsActive = false
        }

        // other screens
        DeeplinkHandler.handleDeeplink(mapOf("kind" to "subscription_change_payment_method", "subscription_id" to "5"), host, false)
        val payment = started().single()
        assertEquals(SubscriptionCardPaymentFailedActivity::class.java.name, payment.component!!.className)
        assertEquals(5L, payment.getLongExtra("subscriptionId", 0))
        DeeplinkHandler.handleDeeplink(mapOf("kind" to "invite_friends", "id" to "9"), host, false) // first launch, signed out
        val onboarding = started().single()
        assertEquals(InviteFriendsOnboardingActivity::class.java.name, onboarding.component!!.className)
        assertEquals(9L, onboarding.getLongExtra("linkId", 0))

        // closed by the code's own flags, unknown, missing or broken: the first screen
        assertEquals(firstScreen, route("kind" to "coffee_card"))
        assertEquals(firstScreen, route("kind" to "subscription_lifetime"))
        assertEquals(firstScreen, route("kind" to "no_such_kind"))
        assertEquals(firstScreen, route("utm_source" to "mail"))
        assertEquals(firstScreen, route("kind" to "category", "category_id" to "x"))
        assertEquals(firstScreen, route("kind" to "url"))
    }
}
