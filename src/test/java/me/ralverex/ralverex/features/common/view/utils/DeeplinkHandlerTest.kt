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

        // the order link: the profile's orders over the shell's profile
        assertEquals(listOf("MainActivity[store, profile]", "OrdersActivity"),
            launch(Intent(Intent.ACTION_VIEW, Uri.parse("ralverex://app?kind=order"))).map { target(it) })

        // a push's link, whose opening is reported
        val push = Intent().putExtra("uriFromPush", Uri.parse("ralverex://app?kind=weekly_drop")).putExtra("serverPushId", 77L)
        assertEquals(listOf("WeeklyDropActivity"), launch(push).map { target(it) })
        TestServer.await { server.received.contains("POST /api/v1/users/tasks/77/open") }
    }

}
