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
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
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
            val server = ShopServer().start()
            System.setProperty("ralverex.baseUrl", server.baseUrl)
            System.setProperty("ralverex.geoSearchUrl", "${server.baseUrl}/search.php")
            println("Shop server (local replacement) at ${server.baseUrl}")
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

    @Test
    fun start() {
        // Frames come as the app's clock moves, not at once: an endless animation would else spin the looper
        ShadowChoreographer.setPaused(true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1e0c2a9b7d3e41") // a device has its id
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.resolveActivity(main, 0)?.activityInfo ?: error("The manifest has no launcher activity")
        launch(main.setClassName(app.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1)
        printScreen()
        settle()
        printScreen()
        val script = System.getProperty("start.script")?.let { File(it).readLines() }.orEmpty()
        for (line in script.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("\n> $line")
            act(line.substringBefore(' '), line.substringAfter(' ', "").trim())
            settle()
            printScreen()
        }
    }

    private fun act(action: String, arg: String) {
        when (action) {
            "tap" -> find(arg)?.let { tap(it) }
            "type" -> (find(arg.substringBefore(' ')) as? EditText)?.apply { requestFocus(); setText(arg.substringAfter(' ', "")) }
            "back" -> @Suppress("DEPRECATION") (roots().first().takeIf { roots().size > 1 }?.let { ShadowDialog.getLatestDialog().onBackPressed() } ?: top?.onBackPressed()) // a dialog on screen takes it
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
            ?: return println("-> outside the app: $intent")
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
    /** The windows on screen, the top first: a dialog that the activity shows, then the activity. */
    private fun roots(): List<View> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && activityOf(it.context) === top }
        return listOfNotNull(dialog?.window?.decorView, top?.window?.decorView)
    }

    private fun activityOf(context: Context): Context =
        if (context is ContextWrapper && context !is Activity) activityOf(context.baseContext) else context

    private fun views(view: View): Sequence<View> =
        if (view.visibility != View.VISIBLE || (view.width > 0 && view.height > 0 && !view.getGlobalVisibleRect(Rect()))) emptySequence()
        else sequence {
            yield(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
        }

    /** The view that [spec] names: an id name and an optional index among the views with that id, or a text shown. */
    private fun find(spec: String): View? {
        val name = spec.substringBefore(' ')
        val index = spec.substringAfter(' ', "").toIntOrNull()
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.firstOrNull { it != 0 }
        val shown = roots().flatMap { views(it) }
        val view = if (id != null && (index != null || ' ' !in spec)) shown.filter { it.id == id }.drop(index ?: 0).firstOrNull()
            else shown.firstOrNull { it is TextView && it.text?.toString() == spec }
        return view ?: null.also { println("No view $spec on screen") }
    }

    /** Taps [view]: an item of a list (a picker's too) is picked in its list, else the view is pressed. */
    private fun tap(view: View) {
        val (item, list) = generateSequence(view) { it.parent as? View }.zipWithNext().firstOrNull { it.second is AbsListView } ?: return clickable(view).performClick().let {}
        (list as AbsListView).getPositionForView(item).let { list.performItemClick(item, it, list.getItemIdAtPosition(it)) }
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
            if (root !== activity.window.decorView) println("dialog:")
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
