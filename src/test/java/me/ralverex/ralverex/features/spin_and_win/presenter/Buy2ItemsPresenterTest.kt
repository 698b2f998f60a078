/*
 * Opens the drops screen for a signed-in shopper whose server-side spin started almost four hours
 * ago. The test then opens Buy 2 items from its strip and checks that the countdown shows the time
 * left. Next it idles the main looper past the end of the four hours. Finally it checks that Buy 2
 * items closes and that the app asks the server for the weekly drop again. The controller is kept
 * so that @After can tear the activity down.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.checkout.view.Shopper
import me.ralverex.ralverex.features.spin_and_win.view.Buy2ItemsFragment
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.CommonUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** Buy 2 items' countdown: the app's and the server's clocks both follow the main looper's here. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["me.ralverex.ralverex.utils.CommonUtils", "me.ralverex.ralverex.server.ShopServer"])
class Buy2ItemsPresenterTest {
    private val server = TestServer.use()
    private var controller: ActivityController<WeeklyDropActivity>? = null

    @After
    fun close() {
        // Steps through pause, stop and destroy in lifecycle order. The safe call skips teardown
        // when the test failed before the activity was built.
        controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun buy2ItemsCountsDownTheServersFourHoursAndClosesWhenTheyAreOver() {
        // Starts the looper-driven clock at the current wall time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val user = Shopper.signIn()
        // The end of the offer is 115 000 ms after the server's clock, which is 1 min 55 s.
        // Setting spinUsedAt four hours before that end makes the four-hour window close exactly
        // at ends.
        val ends = synchronized(server.state) { server.state.clock() + 115_000 }
        synchronized(server.state) { user.bag.spinUsedAt = ends - 4 * 3600 * 1000 } // 1 min 55 s of the 4 hours left
        controller = Robolectric.buildActivity(WeeklyDropActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WeeklyDropActivity::class.java)).setup()
        val activity = controller!!.get()
        val strip = activity.findViewById<View>(R.id.view_spin_and_win_checkout)
        TestServer.await(20_000) { strip.isShown }
        // The pause comes after the strip is shown and before the click, so the screen is already
        // laid out when frames start to wait for the clock.
        ShadowChoreographer.setPaused(true) // Buy 2 items' finger hints animate endlessly: frames come as the clock moves
        strip.performClick()
        fun buy2Items() = (activity as FragmentActivity).supportFragmentManager.fragments.any { it is Buy2ItemsFragment && it.isVisible }
        // With 1 min 55 s left, the counter shows "00" hours and "01" minutes. The test awaits the
        // text because the fragment and its first tick arrive asynchronously.
        TestServer.await(20_000) { buy2Items() && activity.findViewById<TextView>(R.id.text_counter_mins)?.text == "01" }
        assertEquals("00", activity.findViewById<TextView>(R.id.text_counter_hours).text)
        // Takes the request count before the countdown ends, so the last assertion can only pass
        // on a request made after it.
        val asked = server.received.count { it.startsWith("GET /api/v3/weekly_drop") }
        // Idles for the time left on the app's clock plus 1 s, so the countdown passes its end
        // rather than landing on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ends - CommonUtils.getCurrentTimeMillis() + 1000))
        TestServer.await(20_000) { !buy2Items() }
        assertTrue(server.received.count { it.startsWith("GET /api/v3/weekly_drop") } > asked)
    }
}
