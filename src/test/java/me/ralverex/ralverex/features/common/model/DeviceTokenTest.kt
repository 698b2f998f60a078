/*
 * Robolectric tests of device token registration against the local TestServer, covering a first
 * launch through the splash and a new token whose registration fails until a server answers.
 * Control passes from the splash or the service's onNewToken, through the app's deviceToken model,
 * to HTTP calls on OkHttp threads. Meanwhile the test drives the main looper's clock by hand. pass
 * advances that clock and then waits for the network threads to finish, so retry timing can be
 * checked in fixed steps.
 */
package me.ralverex.ralverex.features.common.model

import android.content.Intent
import android.os.Looper
import java.time.Duration
import me.ralverex.ralverex.App
import me.ralverex.ralverex.FirebaseMessagingService
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.network.WebClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceTokenTest {
    /**
     * Taken as a field, so the server is in use from the start of each test; its recorded state is
     * what the asserts read.
     */
    private val server = TestServer.use()
    /**
     * Getters rather than stored values, so each read goes through the current injector and main
     * looper.
     */
    private val deviceToken get() = App.injector.deviceToken
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** The server keeps a device's tokens with its user, or with its X-Uuid when no one is logged in. */
    private fun registeredOnTheServer(token: String) =
        (server.state.bags.values + server.state.users.values.map { it.bag }).any { token in it.deviceTokens }

    /**
     * Builds and creates a real service instance, then hands it the token as a token refresh
     * would.
     */
    private fun newToken(token: String) = Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onNewToken(token)

    /** Lets the app's clock pass [millis], then lets the call that is under way end. */
    private fun pass(millis: Long) {
        looper.idleFor(Duration.ofMillis(millis))
        // Polls every 50 ms, idling the looper each time, until no thread named with the OkHttp
        // http prefix remains, so both the request and the callbacks it posts back have finished.
        do { Thread.sleep(50); looper.idle() } while (Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") })
    }

    @Test
    fun theFirstLaunchRegistersTheInstallsTokenOnTheServer() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(App.getInstance(), SplashActivity::class.java)
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        // No one is logged in, so the server files the token in the bag keyed by the install's
        // userUUID, which is looked up next.
        TestServer.await { deviceToken.getCurrentRegisteredDeviceToken() != null }
        val bag = server.state.bags[App.injector.userUUID]!!
        assertEquals(setOf(deviceToken.getCurrentRegisteredDeviceToken()), bag.deviceTokens)
    }

    @Test
    fun whileTheServerFailsTheRegistrationIsRetriedAfterGrowingPauses() {
        // nanoTime makes the token unique, so a token registered by an earlier test cannot make
        // the final asserts pass.
        val token = "token-${System.nanoTime()}"
        WebClient.baseUrl = "http://127.0.0.1:9" // nothing answers there
        newToken(token)
        // pass(0) runs the first attempt, which fails against the dead address.
        pass(0)
        pass(3_000) // the first retry, 3 s after the failure, fails too
        // From here a server answers again, so the next scheduled retry can succeed.
        TestServer.use()
        pass(7_000)
        assertNull("the next retry waits 2.5 times as long", deviceToken.getCurrentRegisteredDeviceToken())
        // The pause after the second failure is 3 s × 2.5 = 7.5 s: at 7 s nothing is registered
        // yet, and 600 ms more reaches 7.6 s, just past the retry.
        pass(600)
        assertEquals(token, deviceToken.getCurrentRegisteredDeviceToken())
        assertTrue(registeredOnTheServer(token))
    }
}
