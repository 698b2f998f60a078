package me.ralverex.ralverex.features.weekly_drop.presenter

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.time.Duration
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The drops' countdown: the app's and the server's clocks both follow the main looper's here. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["me.ralverex.ralverex.utils.CommonUtils", "me.ralverex.ralverex.server.ShopServer"])
class MainFragmentPresenterOldTest {
    private val server = TestServer.use()
    private val drops = App.injector.weeklyDropProducts
    private val week = 7L * 24 * 3600 * 1000
    private fun asked() = server.received.count { it.startsWith("GET /api/v3/weekly_drop") }
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Before
    fun oneMinuteBeforeTheDropEnds() {
        val now = System.currentTimeMillis()
        val monday = 4 * 24 * 3600 * 1000L // 5 January 1970: the server's drops end on Mondays 00:00 UTC
        SystemClock.setCurrentTimeMillis(now - (now - monday) % week + week - 60_000)
        App.injector.models.onSplashViewCreationStarted()
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout()
        drops.clearAndNotify()
    }

    private var controller: ActivityController<WeeklyDropActivity>? = null

    @After
    fun close() {
        server.timeShiftMillis = 0
        controller?.pause()?.stop()?.destroy() // its listeners and timer go with it
    }

    private fun openDrops(): WeeklyDropActivity {
        controller = Robolectric.buildActivity(WeeklyDropActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WeeklyDropActivity::class.java)).setup()
        TestServer.await(20_000) { drops.data != null && !drops.isUpdating }
        return controller!!.get()
    }

    private fun days(activity: WeeklyDropActivity) = activity.findViewById<View>(R.id.view_counter).findViewById<View>(R.id.view_days_digit_left).visibility

    @Test
    fun whenTheCountdownRunsOutTheDropsAreAskedForAgainAndTheNextWeeksCountdownRuns() {
        val activity = openDrops()
        val ends = drops.data!!.products.weeklyProduct0!!.expiredTime!!.timeInMillis
        assertEquals(View.GONE, days(activity)) // under a day left
        val before = asked()
        idle(30_000)
        assertEquals(before, asked())
        idle(ends - SystemClock.uptimeMillis() + 1000)
        TestServer.await(stepMillis = 0) { asked() == before + 1 && drops.data != null && !drops.isUpdating } // a slow answer must not let the counter tick meanwhile
        assertEquals(ends + week, drops.data!!.products.weeklyProduct0!!.expiredTime!!.timeInMillis)
        idle(1000)
        assertEquals(View.VISIBLE, days(activity)) // 6 days 23 h ...
    }

    @Test
    fun whileTheServerStillOffersTheEndedDropTheAppAsksAgainAfter2SThen4SMore() {
        server.timeShiftMillis = -10 * 60_000L // the server's clock is behind
        openDrops()
        var answered = 0L // the app's clock when an answer came: its timer's first tick is 1 s later
        drops.addListener(object : RequestBase.Listener {
            override fun onStateUpdated() { if (drops.data != null && !drops.isUpdating) answered = SystemClock.uptimeMillis() }
        })
        val ends = drops.data!!.products.weeklyProduct0!!.expiredTime!!.timeInMillis
        val before = asked()
        idle(ends - SystemClock.uptimeMillis() + 1000) // the counter runs out: asked at once
        TestServer.await(stepMillis = 0) { asked() == before + 1 && drops.data != null && !drops.isUpdating } // a slow answer must not let the counter tick meanwhile
        listOf(2000L, 4000L).forEachIndexed { i, delay -> // the new data's first tick finds it over again
            idle(answered + 1000 + delay - 100 - SystemClock.uptimeMillis()) // an answer may come while the looper idles
            assertFalse(drops.isUpdating)
            idle(200)
            assertTrue(drops.isUpdating || asked() == before + i + 2)
            TestServer.await(stepMillis = 0) { asked() == before + i + 2 && drops.data != null && !drops.isUpdating }
        }
    }
}
