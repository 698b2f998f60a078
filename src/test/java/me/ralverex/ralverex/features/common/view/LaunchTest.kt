/*
 * Robolectric test of a cold start: it resolves the package's launcher intent, runs that activity,
 * then opens the activity it starts next. texts gathers the strings of every visible TextView and
 * FlexibleTextView under a view and skips hidden subtrees, so the asserts can look for product
 * names without knowing the layout.
 */
package me.ralverex.ralverex.features.common.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun texts(view: View): List<String> = when {
        // A hidden parent hides its children, so the whole subtree is skipped.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Reached only when the view is not a TextView, since that branch comes first.
        view is FlexibleTextView -> listOf(view.text.toString()) // the product cards' names
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(activity: Activity) = texts(activity.window.decorView)

    @Test
    fun splashLoadsTheConfigAndRoutesToTheCurrentWeeklyDrops() {
        val server = TestServer.use()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is read from the package's launch intent rather than named, so the
        // test follows whichever activity is declared as the launcher.
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        // peek leaves the intent queued for the nextStartedActivity read below.
        TestServer.await(20_000) { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WeeklyDropActivity::class.java.name, next.component!!.className)
        assertTrue(server.received.any { it.startsWith("GET /api/v2/config") })

        val drops = Robolectric.buildActivity(WeeklyDropActivity::class.java, next).setup().get()
        // the current drop of the server's data holds these two products
        TestServer.await(20_000) { texts(drops).containsAll(listOf("Pour-over coffee set", "Chef knife")) }
    }
}
