package me.ralverex.ralverex.features.dev.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.dev.presenter.AnalyticsEventsPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DevScreensTest {
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Started by its class name, as `am start` does: nothing in the app starts these screens. */
    private fun <T : Activity> start(cls: Class<T>) = Robolectric.buildActivity(cls, Intent().setClassName(app, cls.name)).setup()

    @Before
    fun config() {
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
    }

    @Test
    fun theDevScreenShowsTheDeviceAndSessionAndSwitchesTheEventsLog() {
        AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.set(false)
        val dev = start(DevActivity::class.java).get()
        val shown = texts(dev.window.decorView).joinToString("\n")
        assertTrue(shown, shown.contains(App.injector.userUUID!!) && shown.contains(app.packageName))
        dev.findViewById<CheckBox>(R.id.check_analytics_events_logging).performClick()
        assertEquals(true, AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.get())

        // the events screen lists what analytics logs from now on
        dev.findViewById<View>(R.id.button_analytics_events).performClick()
        val events = start(AnalyticsEventsActivity::class.java).get()
        App.injector.analytics.notificationsPermissionSystemChanged(false)
        TestServer.await { texts(events.window.decorView).any { it.endsWith("Notifications permission system changed") } }
    }

    @Test
    fun theAbTestsComeFromTheServerAndTheSegmentPickedThereIsTheNextConfigs() {
        val screen = start(AbTestsActivity::class.java)
        val tests = screen.get()
        TestServer.await { texts(tests.window.decorView).containsAll(listOf("android_spin_temu_v2", "Spin and win asks for one item only", "bundle_offer")) }
        tests.spinnerSegment.setSelection(4) // segment 4
        TestServer.await { server.state.bags[App.injector.userUUID]!!.segment == 4 }
        assertTrue(server.received.contains("POST /api/v2/users/ab_segment"))

        // leaving with a changed segment restarts the app, whose config then holds it
        tests.finish()
        screen.pause().stop().destroy()
        assertEquals("me.ralverex.ralverex.features.common.view.SplashActivity", shadowOf(app).nextStartedActivity.component!!.className)
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        assertEquals(4, App.injector.config.abTest.segment)
    }
}
