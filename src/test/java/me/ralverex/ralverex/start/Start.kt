// The start (README "Start"), not a test: surefire's default includes don't match its name, and
// build-tools/start.sh runs it. It starts the local shop server (stubs/server) and points the app's
// WebClient at it, lets Robolectric create the app's own Application, launches the manifest's launcher
// activity, follows each activity that the app starts and prints each screen (activity, visible
// fragments, texts). Then it plays the script that -Dstart.script names, one user action a line
// (see README), and prints the screen after each. It acts only as a user or the system would.
package me.ralverex.ralverex.start

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import me.ralverex.ralverex.features.common.view.FlexibleTextView
import me.ralverex.ralverex.server.ShopServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(Start.Host::class)
@Config(shadows = [WebEngine::class])
class Start {

    /** Robolectric's runner, once the shop server runs and the app's settings point at it. */
    class Host(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        init {
            // -Dralverex.baseUrl: a shop server that runs already (the README's standalone one), shared with another run
            val server = if (System.getProperty("ralverex.baseUrl") == null) ShopServer().start() else null
            // the mails it sends, which the user reads: the app's sandbox loads its own ShopServer class, not this one
            server?.let { System.getProperties()["start.outbox"] = it.state.outbox }
            val baseUrl = server?.baseUrl ?: System.getProperty("ralverex.baseUrl")
            System.setProperty("ralverex.baseUrl", baseUrl)
            System.setProperty("ralverex.geoSearchUrl", "$baseUrl/search.php")
            println("Shop server (local replacement) at $baseUrl")
        }
    }

    /** An activity in the task, with the intent that started it. */
    private class Shown(val controller: ActivityController<Activity>, val intent: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val task = mutableListOf<Shown>()
    private val top get() = task.lastOrNull()?.activity
    private var last: Activity? = null
    private val notifications = mutableListOf<Notification>()
    private var toasts = 0
    private var sharedLink: String? = null

    @Test
    fun start() {
        // Frames come as the app's clock moves, not at once: an endless animation would else spin the looper
        ShadowChoreographer.setPaused(true)
        // a device has its id; -Dstart.androidId makes this run another device
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, System.getProperty("start.androidId") ?: "5f1e0c2a9b7d3e41")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.resolveActivity(main, 0)?.activityInfo ?: error("The manifest has no launcher activity")
        launch(main.setClassName(app.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1)
        printScreen()
        settle()
        printScreen()
        val script = System.getProperty("start.script")?.let { File(it).readLines() }.orEmpty()
        for (line in script.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("\n> $line")
            // what the user copies: the code of the last mail and the last link shared
            val copied = line.replace("{mail-code}", mailCode() ?: "").replace("{shared-link}", sharedLink ?: "")
            act(copied.substringBefore(' '), copied.substringAfter(' ', "").trim())
            settle()
            printScreen()
        }
    }

    private fun act(action: String, arg: String) {
        when (action) {
            "tap" -> find(arg)?.let { tap(it, arg) }
            "type" -> (find(arg.substringBefore(' ')) as? EditText)?.apply { requestFocus(); setText(arg.substringAfter(' ', "")) }
            "back" -> roots().first().let { window -> @Suppress("DEPRECATION") when { // a popup or dialog on screen takes it
                window === top?.window?.decorView -> top?.onBackPressed()
                isPopup(window) -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { window.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
                else -> ShadowDialog.getLatestDialog().onBackPressed()
            } }
            "deeplink" -> startAsSystem(Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE))
            "am-start" -> arg.substringBefore(' ').let { name -> app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities.orEmpty()
                .firstOrNull { it.name == name || it.name == app.packageName + name || it.name.substringAfterLast('.') == name }
                ?.let { startAsSystem(Intent().setClassName(app.packageName, it.name).putExtras(extras(arg.substringAfter(' ', "")))) } ?: println("No activity $name in the manifest") }
            // the system sends it to the app's receivers that the manifest declares for the action
            "broadcast" -> app.sendBroadcast(Intent(arg.substringBefore(' ')).setPackage(app.packageName).putExtras(extras(arg.substringAfter(' ', ""))))
            "permission" -> answerPermissions(arg == "allow")
            "contact" -> addressBook.contacts += arg.substringBefore(';') to arg.substringAfter(';')
            "push" -> push(arg)
            // the system sends it: what it starts is for no activity's result
            "tap-notification" -> notifications.lastOrNull()?.contentIntent?.let { it.send(); follow(bySystem = true) } ?: println("No notification with an intent")
            "wait" -> arg.toLongOrNull()?.let { looper.idleFor(Duration.ofMillis(it)) } ?: println("wait <ms>")
            // the page on screen goes there, as its link or its script does on a tap
            "web" -> roots().flatMap { views(it) }.filterIsInstance<WebView>().firstOrNull()?.let { Shadow.extract<WebEngine>(it).navigate(arg) } ?: println("No web page on screen")
            else -> println("Unknown action $action: tap, type, back, deeplink, am-start, broadcast, permission, contact, push, tap-notification, wait, web")
        }
    }

    /** An intent's extras as `am` takes them: `key=value;...`, true and false as booleans, the rest as strings. */
    private fun extras(data: String) = Bundle().apply {
        data.split(';').filter { '=' in it }.forEach { val (key, value) = it.substringBefore('=').trim() to it.substringAfter('=')
            if (value == "true" || value == "false") putBoolean(key, value.toBoolean()) else putString(key, value) }
    }

    //region Permissions
    private var answered: Any? = null
    private val pendingPermissions get() = top?.let { shadowOf(it).lastRequestedPermission }?.takeIf { it !== answered }

    /** The user's answer to the system's permission dialog, which the top activity asked for. */
    private fun answerPermissions(allow: Boolean) {
        val request = pendingPermissions ?: return println("No permission request on screen")
        answered = request
        if (allow) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        top!!.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }
    //endregion

    //region Address book
    /** The device's contacts, as the system's contacts provider serves them: a name and a phone number each, added by `contact`. */
    class AddressBook : ContentProvider() {
        val contacts = mutableListOf<Pair<String, String>>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            if (uri.pathSegments.firstOrNull() == "groups") MatrixCursor(arrayOf(ContactsContract.Groups._ID, ContactsContract.Groups.TITLE))
            else MatrixCursor(arrayOf(Data.MIMETYPE, Data.CONTACT_ID, Data.DISPLAY_NAME, Data.STARRED, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY, Phone.NUMBER, Phone.HAS_PHONE_NUMBER)).apply {
                contacts.forEachIndexed { i, (name, phone) -> addRow(arrayOf<Any>(Phone.CONTENT_ITEM_TYPE, i + 1, name, 0, 1, 0, phone, 1)) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private val addressBook by lazy { Robolectric.buildContentProvider(AddressBook::class.java).create(ContactsContract.AUTHORITY).get() }
    //endregion

    //region Activities
    /** Starts an intent from outside the app, as a launcher, a browser or `am start` does. */
    private fun startAsSystem(intent: Intent) {
        if (app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) return println("No activity of the app handles $intent")
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Creates, starts and resumes the intent's activity over the task, as the system would. */
    private fun launch(intent: Intent, requestCode: Int) {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name
            ?: return println("-> outside the app: $intent").also { shared(intent) }
        @Suppress("UNCHECKED_CAST") val cls = Class.forName(name) as Class<Activity>
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) task.forEach { it.activity.finish() }
        val existing = task.indexOfLast { it.activity.javaClass == cls && !it.activity.isFinishing }
        if (existing >= 0 && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            task.drop(existing + 1).forEach { it.activity.finish() }
            if (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP == 0) task[existing].activity.finish()
        }
        val below = task.lastOrNull { !it.activity.isFinishing }
        if (below != null && below.activity.javaClass == cls && intent.flags and (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            println("-> ${cls.name} (new intent)")
            below.controller.newIntent(intent)
            return
        }
        task.lastOrNull()?.takeIf { !it.stopped }?.controller?.pause()
        println("-> ${cls.name}")
        val shown = Shown(Robolectric.buildActivity(cls, intent), intent, requestCode)
        task.add(shown)
        last = shown.activity
        shown.controller.setup()
        task.dropLast(1).filter { !it.stopped }.forEach { it.controller.stop(); it.stopped = true }
    }

    /** The text that the app shares through the system's chooser, which the user reads; its link is kept for `{shared-link}`. */
    private fun shared(intent: Intent) {
        @Suppress("DEPRECATION") val send = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT) else intent
        val text = send?.takeIf { it.action == Intent.ACTION_SEND }?.getStringExtra(Intent.EXTRA_TEXT) ?: return
        println("   shared: \"$text\"")
        Regex("""\w+://\S+""").findAll(text).lastOrNull()?.let { sharedLink = it.value }
    }

    /** The code in the last mail that the shop server of this run sent (it prints each mail too). */
    private fun mailCode(): String? = (System.getProperties()["start.outbox"] as? List<*>)?.lastOrNull()?.let { Regex("""\d{4,}""").findAll(it.toString()).lastOrNull()?.value }

    /** Follows what the app did: starts the activities it started, closes those that finished. */
    private fun follow(bySystem: Boolean = false): Boolean {
        var changed = false
        while (true) {
            // Robolectric keeps the starts last first, each twice: the second time with its request code (-1 without)
            val started = generateSequence { shadowOf(app).nextStartedActivity }
                .map { it to last?.let { activity -> shadowOf(activity).nextStartedActivityForResult } }.toList()
            if (started.isEmpty()) break
            for ((intent, request) in started.asReversed()) launch(intent, request?.takeIf { it.intent === intent && !bySystem }?.requestCode ?: -1)
            changed = true
        }
        val results = mutableListOf<() -> Unit>()
        for (i in task.indices.reversed()) {
            val shown = task[i]
            if (!shown.activity.isFinishing) continue
            if (!shown.stopped) shown.controller.pause().stop()
            shown.controller.destroy()
            task.removeAt(i)
            val caller = task.getOrNull(i - 1)
            if (shown.requestCode >= 0 && caller != null) {
                val activity = shadowOf(shown.activity)
                results += { shadowOf(caller.activity).internalCallDispatchActivityResult(null, shown.requestCode, activity.resultCode, activity.resultIntent) }
            }
            changed = true
        }
        task.lastOrNull()?.takeIf { it.stopped }?.let {
            it.controller.restart()
            results.forEach { deliver -> deliver() }
            it.controller.resume()
            it.stopped = false
        }
        return changed
    }

    /**
     * Runs the main looper until the app is quiet: no activity started or finished and no OkHttp
     * call under way for five rounds. The app's clock moves on by 200 ms a quiet round; the wait is
     * bounded (about 20 s of real time).
     */
    private fun settle() {
        var quiet = 0
        var rounds = 0
        while (quiet < 5 && rounds++ < 1000) {
            val calling = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }
            if (calling) looper.idle() else looper.idleFor(Duration.ofMillis(200))
            quiet = if (follow() || calling) 0 else quiet + 1
            Thread.sleep(if (calling) 20 else 50)
        }
    }
    //endregion

    //region Push
    /** Delivers a push to the messaging service that the manifest declares, as Firebase would. */
    private fun push(data: String) {
        val bundle = Bundle()
        // {server} stands for the shop server's base URL, as in the image URLs that it sends
        data.split(';').filter { '=' in it }.forEach { bundle.putString(it.substringBefore('=').trim(), it.substringAfter('=').replace("{server}", System.getProperty("ralverex.baseUrl")!!)) }
        val events = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(events, 0).firstOrNull()?.serviceInfo?.name
            ?: return println("The manifest has no messaging service")
        @Suppress("UNCHECKED_CAST") val cls = Class.forName(name) as Class<Service>
        val service = Robolectric.buildService(cls).create().get() as FirebaseMessagingService
        // Firebase calls it on a worker thread of its own, which may load images while the main thread runs
        val delivery = Thread { service.onMessageReceived(RemoteMessage(bundle)) }.apply { start() }
        while (delivery.isAlive) { looper.idle(); Thread.sleep(10) }
    }
    //endregion

    //region Screen
    /** The windows on screen, the top first: the popups (a drop-down list, a menu) and a dialog that the activity shows, then the activity. */
    private fun roots(): List<View> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && activityOf(it.context) === top }
        val popups = WindowManagerGlobal.getInstance().windowViews.filter { isPopup(it) && it.isAttachedToWindow && activityOf(it.context) === top }
        return popups.asReversed() + listOfNotNull(dialog?.window?.decorView, top?.window?.decorView)
    }

    private fun isPopup(window: View) = window.javaClass.name == "android.widget.PopupWindow\$PopupDecorView"

    private fun activityOf(context: Context): Context =
        if (context is ContextWrapper && context !is Activity) activityOf(context.baseContext) else context

    /**
     * The views shown in [view]; with [scrolled] (false, or true inside a scrolling container) also
     * those that a finger reaches by scrolling a container: laid out in it, but off screen.
     */
    private fun views(view: View, scrolled: Boolean? = null): Sequence<View> =
        if (view.visibility != View.VISIBLE || (scrolled != true && view.width > 0 && view.height > 0 && !view.getGlobalVisibleRect(Rect()))) emptySequence()
        else sequence {
            yield(view)
            val scrolls = scrolled?.let { it || view !is ViewPager && (-1..1 step 2).any { d -> view.canScrollVertically(d) || view.canScrollHorizontally(d) } }
            if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i), scrolls))
        }

    /** Swipes each list of the top window up by most of its height, as a finger does; false when none scrolls further. */
    private fun swipe(): Boolean {
        val lists = views(roots().first()).filter { it.canScrollVertically(1) }.toList()
        lists.forEach { if (it is AbsListView) it.scrollListBy(it.height * 3 / 4) else it.scrollBy(0, it.height * 3 / 4) }
        looper.idle()
        return lists.isNotEmpty()
    }

    /**
     * The view that [spec] names: an id name (a toolbar's menu item's too) and an optional index among
     * the views with that id, or a text or content description shown (a toolbar's icons have one),
     * else a field's hint.
     * A view off screen is scrolled into view first; one that isn't laid out yet, swiped up to.
     */
    private fun find(spec: String): View? {
        val name = spec.substringBefore(' ')
        val index = spec.substringAfter(' ', "").toIntOrNull()
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.firstOrNull { it != 0 }
        fun match(): View? {
            val shown = roots().flatMap { views(it, scrolled = false) }
            return if (id != null && (index != null || ' ' !in spec)) shown.filter { it.id == id || (it as? MenuView.ItemView)?.itemData?.itemId == id }.drop(index ?: 0).firstOrNull()
                else shown.firstOrNull { it is TextView && (it.text?.toString() == spec || link(it, spec) != null) || it.contentDescription?.toString() == spec }
                    ?: shown.firstOrNull { (it as? EditText)?.hint?.toString() == spec }
        }
        var view = match()
        var swipes = 0
        while (view == null && swipes++ < 30 && swipe()) view = match()
        view?.takeIf { !it.getGlobalVisibleRect(Rect()) }?.let { it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true); looper.idle() }
        return view ?: null.also { println("No view $spec on screen") }
    }

    /** Taps [view]: an item of a list (a picker's too) is picked in its list, else a finger touches the view; a disabled one ignores it. */
    private fun tap(view: View, spec: String) {
        val (item, list) = generateSequence(view) { it.parent as? View }.zipWithNext().firstOrNull { it.second is AbsListView }
            ?: return clickable(view).let { target ->
                if (!target.isEnabled) return println("The view is disabled: the tap does nothing")
                val time = SystemClock.uptimeMillis()
                val (x, y) = link(view, spec) ?: (target.width / 2f to target.height / 2f)
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) target.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
            }
        (list as AbsListView).getPositionForView(item).let { list.performItemClick(item, it, list.getItemIdAtPosition(it)) }
    }

    /** Where a link (a clickable span) of the text view [view] that shows [text] lies in the view, if it has one. */
    private fun link(view: View, text: String): Pair<Float, Float>? {
        val spanned = (view as? TextView)?.text as? Spanned ?: return null
        val span = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .firstOrNull { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)).trim() == text } ?: return null
        val at = (spanned.getSpanStart(span) + spanned.getSpanEnd(span)) / 2
        val line = view.layout?.getLineForOffset(at) ?: return null
        return view.layout.getPrimaryHorizontal(at) + view.totalPaddingLeft - view.scrollX to
            (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f + view.totalPaddingTop - view.scrollY
    }

    /** What a finger on [view] presses: the view, or the nearest clickable one around it. */
    private fun clickable(view: View): View =
        if (view.isClickable) view else (view.parent as? View)?.let { clickable(it) } ?: view

    private fun fragments(manager: FragmentManager): String = manager.fragments.filter { it.isVisible }.joinToString(", ") {
        it.javaClass.simpleName + fragments(it.childFragmentManager).let { inner -> if (inner.isEmpty()) "" else " [$inner]" }
    }

    /** What a text view, the app's own FlexibleTextView (a View that draws its text) or a web page shows. */
    private fun text(view: View): String? {
        val text = ((view as? TextView)?.text ?: (view as? FlexibleTextView)?.text ?: (view as? WebView)?.let { Shadow.extract<WebEngine>(it).text } ?: return null).toString()
        val hint = (view as? EditText)?.hint?.toString().orEmpty()
        if (text.isBlank() && hint.isBlank()) return null
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) + ": " }.getOrDefault("") else ""
        return "$id\"${text.replace("\n", "\\n")}\"" + if (hint.isEmpty()) "" else " (hint \"$hint\")"
    }

    private fun printScreen() {
        val activity = top ?: return println("== no activity: the app is closed")
        println("== ${activity.javaClass.name}")
        (activity as? FragmentActivity)?.let { fragments(it.supportFragmentManager) }?.takeIf { it.isNotEmpty() }?.let { println("fragments: $it") }
        for (root in roots()) {
            if (root !== activity.window.decorView) println(if (isPopup(root)) "popup:" else "dialog:")
            views(root).mapNotNull { text(it) }.forEach { println("  $it") }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            val toast = ShadowToast.getLatestToast()
            println("toast: " + (ShadowToast.getTextOfLatestToast() ?: toast.view?.let { v -> views(v).filterIsInstance<TextView>().joinToString(" ") { it.text } }))
        }
        pendingPermissions?.let { println("permission request: ${it.requestedPermissions.joinToString()}") }
        val manager = app.getSystemService(NotificationManager::class.java)
        for (notification in shadowOf(manager).allNotifications.filter { n -> notifications.none { it === n } }) {
            notifications.add(notification)
            // a custom view shows instead of the title and text: its texts
            val custom = notification.contentView?.let { views(it.apply(app, null)).filterIsInstance<TextView>().mapNotNull { v -> text(v) }.joinToString(" ") }
            println("notification (${notification.channelId}): " + (custom ?: "\"${notification.extras.getCharSequence(Notification.EXTRA_TITLE)}\" \"${notification.extras.getCharSequence(Notification.EXTRA_TEXT)}\""))
        }
    }
    //endregion
}
