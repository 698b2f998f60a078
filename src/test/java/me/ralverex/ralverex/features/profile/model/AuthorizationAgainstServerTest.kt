/*
 * Drives the profile model's register, log-in and profile requests against the test server and
 * reads the results from the shared App.injector state. Each test starts logged out, after the
 * config has loaded. Every request goes through run, which waits until the profile stops updating
 * before the assertions read the error, the token or the email. One test moves the server's clock
 * past the access token's lifetime and expects one refresh call and a new token. The others expect
 * a server error for a wrong password or a bad field, and a network error when nothing is
 * listening at the address.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthorizationAgainstServerTest {
    private val server = TestServer.use()
    /**
     * A getter, so each read returns whatever App.injector.profile is at that moment rather than
     * an instance captured when the test class was built.
     */
    private val profile get() = App.injector.profile

    @Before
    fun loggedOut() {
        // Waiting for isUpdating to clear means the currency is set before any profile request
        // runs.
        App.injector.config.requestConfig() // as the splash does: the config sets the currency
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout()
    }

    /**
     * The requests are asynchronous, so without this wait the assertions would read state from
     * before the reply.
     */
    private fun run(block: () -> Unit) {
        block()
        TestServer.await { !profile.isUpdating }
    }

    @Test
    fun registerLogInAndRefreshAnExpiredToken() {
        // nanoTime keeps the address unique, so a second run against the same server state does
        // not hit an already registered email.
        val email = "ann${System.nanoTime()}@example.com"
        run { profile.requestRegister(email, "secret-1", "Ann", "Lee", true) }
        assertNull(profile.error)
        assertTrue(App.injector.isAuthorized)
        assertEquals(email, profile.userEmail)

        App.injector.models.logout()
        run { profile.requestLogin(email, "secret-1", true) }
        assertNull(profile.error)
        val expired = App.injector.token.accessToken
        server.timeShiftMillis = server.tokenLifetimeMillis // the server's clock passes the access token's end
        run { profile.requestProfile() } // 401, refresh once, sent again
        // Reset straight away, so the server's later checks in this test see tokens as fresh
        // again.
        server.timeShiftMillis = 0
        assertNull(profile.error)
        // A different access token after the 401 shows that the refresh happened and its token was
        // stored.
        assertNotEquals(expired, App.injector.token.accessToken)
        assertTrue(server.received.contains("POST /api/v2/users/refresh_token"))
        assertEquals(email, profile.userEmail)
    }

    @Test
    fun wrongPasswordAndBadFieldsShowTheServerError() {
        val email = "bob${System.nanoTime()}@example.com"
        run { profile.requestRegister(email, "secret-2", "Bob", "Ray", true) }
        App.injector.models.logout()

        run { profile.requestLogin(email, "wrong", true) }
        val wrong = profile.error!!
        assertFalse(wrong.isNetworkError)
        assertTrue(wrong.toPrintableString().isNotEmpty())
        assertFalse(App.injector.isAuthorized)

        run { profile.requestRegister("not-an-email", "secret-2", "Bob", "Ray", true) }
        // The server names the rejected field, and that name must appear as a key in the error's
        // field map.
        assertTrue(profile.error!!.baseResponseError!!.fields!!.containsKey("email"))
    }

    @Test
    fun serverDownIsANetworkError() {
        // Starting and then stopping a server gives a base URL with no listener, so the log-in
        // fails to connect and gets no server reply.
        WebClient.baseUrl = ShopServer().start().also { it.stop() }.baseUrl // nothing listens there any more
        run { profile.requestLogin("nobody@example.com", "secret", true) }
        assertTrue(profile.error!!.isNetworkError)
    }
}
