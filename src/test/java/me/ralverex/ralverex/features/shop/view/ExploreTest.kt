package me.ralverex.ralverex.features.shop.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    private fun dump(v: View, depth: Int = 0) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val t = (v as? TextView)?.text?.toString()?.replace("\n", "\\n")
        if (t != null || id.isNotEmpty()) println("XX " + "  ".repeat(depth) + v.javaClass.simpleName + " " + id + (t?.let { " \"$it\"" } ?: ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun all(v: View): Sequence<View> = sequence {
        if (v.visibility != View.VISIBLE) return@sequence
        yield(v); if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i)))
    }

    private lateinit var activity: Activity

    private fun screen(title: String) {
        println("XX ===== $title: " + (activity as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass.simpleName + (if (it.isVisible) "" else "(hidden)") })
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("XX dialog:"); dump(it.window!!.decorView) }
        dump(activity.window.decorView)
        println("XX started: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }

    private fun tap(name: String, index: Int = 0) {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)
        val v = roots.flatMap { all(it) }.filter { it.id == id }.drop(index).firstOrNull()
        if (v == null) { println("XX no view $name"); return }
        var c: View = v
        while (!c.isClickable && c.parent is View) c = c.parent as View
        c.performClick()
        idle(2500)
    }

    private fun tapText(text: String) {
        val v = all(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == text }
        if (v == null) { println("XX no text $text"); return }
        var c: View = v
        while (!c.isClickable && c.parent is View) c = c.parent as View
        c.performClick()
        idle(2500)
    }

    private fun start(intent: Intent.() -> Unit = {}) {
        TestServer.use()
        val config = App.injector.config
        config.requestConfig()
        TestServer.await(20_000) { !config.isUpdating }
        val app = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).apply(intent)).setup().get()
        idle(4000)
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test fun home() {
        start(); screen("home")
        tap("image", 0); screen("product")
        tap("button_add_to_cart"); screen("product after add")
    }

    @Test fun catalog() {
        start(); tap("view_catalog"); screen("catalog")
        tapText("Gadgets"); screen("category")
    }

    @Test fun categoryDeeplink() {
        start { putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "catalog"), bundleOf("fragmentTag" to "category", "categoryId" to 2L, "isFromCatalog" to false))) }
        screen("category deeplink")
    }

    @Test fun coffee() {
        start(); tap("view_coffee_card"); screen("coffee")
    }

    @Test fun lifestyle() {
        start { putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "lifestyle"))) }
        screen("lifestyle")
    }

    @Test fun flash() {
        start { putExtra("from24hFlashSalePush", true) }
        screen("flash")
    }
}
