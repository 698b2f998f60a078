package me.ralverex.ralverex

import android.os.Looper
import butterknife.internal.DebouncingOnClickListener
import java.time.Duration
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.server.ShopServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The shop backend replacement on loopback, shared by the tests of one sandbox. */
object TestServer {
    val server: ShopServer by lazy { ShopServer().start() }

    /** Points the app at the server, with the test hooks at their defaults. */
    fun use(): ShopServer = server.apply {
        paymentsSucceed = false
        tokenLifetimeMillis = 60L * 60 * 1000
        state.newDeviceSegment = 1 // no A/B test: a test that needs one sets its segment as the app's developer screen does
        WebClient.baseUrl = baseUrl
        WebClient.geoSearchUrl = "$baseUrl/search.php"
        // ButterKnife's click debounce is static and re-enabled by a main-loop post, which a test
        // that ends right after a click drops: the next tests of the sandbox would lose every click.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }

    /** Lets the calls under way end and their answers reach the app, which a next test of the sandbox would else get (its main looper is reset in between). */
    fun quiet() = await(stepMillis = 0) { Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp http") } }

    /** Runs the main looper until [done] holds: answers come from OkHttp's threads. [stepMillis] 0 keeps the app's clock still while waiting. */
    fun await(timeoutMillis: Long = 10_000, stepMillis: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis)) // SystemClock moves; System.currentTimeMillis() only in classes a test instruments (@Config instrumentedPackages)
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(10)
        }
    }
}
