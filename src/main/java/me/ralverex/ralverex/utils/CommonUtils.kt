/*
 * Helpers grouped by region: clocks, work posted to the main thread through one shared Handler,
 * JSON through the app's Moshi instance, string and plural rules, and device and screen queries.
 * The rest covers dp and sp conversion, view position and visibility maths, keyboard and WebView
 * setup, and intents started through a StartActivityInterface. Methods without a Context argument
 * reach the application context, Moshi and the application scope through App.injector. All the
 * posting methods share mainHandler, so removeCallbacksOnMainThread can cancel a runnable queued
 * by any of them.
 */
package me.ralverex.ralverex.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.annotation.StringRes

import java.lang.reflect.Type
import java.net.URLEncoder
import java.security.MessageDigest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.presenter.StartActivityInterface
import me.ralverex.ralverex.network.WebClient

object CommonUtils {

    /**
     * Chosen by getScreenType from the smallest screen width in dp.
     */
    enum class ScreenType {
        Phone, Tablet7, Tablet10
    }

    /**
     * Created lazily on first use and shared by each posting method here, so
     * removeCallbacksOnMainThread can cancel what any of them queued.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    // region Time
    @JvmStatic
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * JvmName keeps this getter from clashing on the JVM with the getCurrentTimeMillis function,
     * whose name it would otherwise share.
     */
    val currentTimeMillis: Long
        @JvmName("currentTimeMillisValue") get() = getCurrentTimeMillis()

    /**
     * A clock for measuring durations: it never jumps when the wall clock is changed.
     */
    @JvmStatic
    fun getCurrentTimeMillisForDuration(): Long = SystemClock.elapsedRealtime()
    // endregion

    // region Threads
    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    @JvmStatic
    fun postToMainThread(runnable: Runnable, delayMillis: Long) {
        // Posting the same runnable twice queues it twice, and removeCallbacksOnMainThread drops
        // every pending copy.
        mainHandler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun postToMainThread(runnable: Runnable, delayMillis: Int) {
        mainHandler.postDelayed(runnable, delayMillis.toLong())
    }

    @JvmStatic
    fun removeCallbacksOnMainThread(runnable: Runnable) {
        // Only affects runnables queued through mainHandler, not ones posted with View.post.
        mainHandler.removeCallbacks(runnable)
    }

    /**
     * Runs block at once on the main thread, or posts it there from any other thread.
     */
    @JvmStatic
    fun ensureMainThread(block: () -> Unit) {
        // Comparing Loopers tells the threads apart: on the main thread block has finished before
        // this returns, and elsewhere it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * Runs block on the application scope (the main thread) after delayMillis.
     */
    @JvmStatic
    fun launchDelayed(delayMillis: Long, block: suspend CoroutineScope.() -> Unit): Job =
        launchDelayed(App.injector.applicationScope, delayMillis, block)

    /**
     * The coroutine runs on scope's dispatcher, and cancelling scope also cancels the wait.
     */
    @JvmStatic
    fun launchDelayed(scope: CoroutineScope, delayMillis: Long, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch {
            // delay is cancellable, so cancelling the returned Job during the wait means block
            // never runs.
            delay(delayMillis)
            block()
        }
    // endregion

    // region JSON
    @JvmStatic
    fun toJson(value: Any?): String =
        if (value == null) "null" else App.injector.moshi.adapter<Any>(value.javaClass).toJson(value)

    /**
     * A null json gives null without Moshi. Otherwise the adapter for type parses it, and any
     * exception it throws reaches the caller.
     */
    @JvmStatic
    fun fromJson(json: String?, type: Type): Any? =
        if (json == null) null else App.injector.moshi.adapter<Any>(type).fromJson(json)
    // endregion

    // region Strings
    @JvmStatic
    fun isStringEmpty(string: CharSequence?): Boolean = string == null || string.isEmpty()

    @JvmStatic
    fun safeString(string: String?): String = string ?: ""

    /**
     * Kotlin's == is null-safe: two nulls are equal, a single null is not, and otherwise equals
     * decides.
     */
    @JvmStatic
    fun isObjectsBothNullOrEquals(a: Any?, b: Any?): Boolean = a == b

    /**
     * Form encoding in UTF-8, so a space becomes + rather than %20.
     */
    @JvmStatic
    fun encodeUrl(string: String): String = URLEncoder.encode(string, "UTF-8")

    /**
     * The query parameters of uri; a parameter given twice keeps its first value.
     */
    @JvmStatic
    fun getAttributesFromUri(uri: Uri): Map<String, String> {
        // LinkedHashMap keeps the parameters in the order the URI lists their names.
        val attributes = LinkedHashMap<String, String>()
        for (name in uri.queryParameterNames) {
            // getQueryParameter yields the first value of a repeated name, and a name it returns
            // null for is left out.
            uri.getQueryParameter(name)?.let { attributes.getOrPut(name) { it } }
        }
        return attributes
    }

    @JvmStatic
    fun getClassNameFull(instance: Any): String = instance.javaClass.name

    /**
     * Kotlin's toByteArray uses UTF-8, and %02x writes each signed byte as two lowercase hex
     * digits, giving 32 characters for the 16-byte digest.
     */
    @JvmStatic
    fun getMd5Hash(string: String): String =
        MessageDigest.getInstance("MD5").digest(string.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The fields joined into one string, to tell whether a form was changed since it was sent.
     */
    @JvmStatic
    fun getFormData(vararg fields: String?): String = fields.joinToString("\n") { it ?: "" }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB"; null when the string is no colour.
     */
    @JvmStatic
    fun parseColor(color: String): Int? = try {
        // Color.parseColor also accepts colour names such as red; anything it rejects with
        // IllegalArgumentException becomes null.
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * A null html becomes an empty string. &nbsp; is swapped for a plain space before parsing, so
     * lines can wrap at those spots.
     */
    @JvmStatic
    fun fromHtmlReplaceNbsp(html: String?): Spanned =
        Html.fromHtml((html ?: "").replace("&nbsp;", " "), Html.FROM_HTML_MODE_LEGACY)

    /**
     * The plural string for count in the one / two-to-four / five-and-more scheme.
     */
    @JvmStatic
    @StringRes
    fun getPlural(count: Int, @StringRes one: Int, @StringRes two: Int, @StringRes five: Int): Int {
        // Worked cases: 21 gives one and 23 gives two. 12 and 111 give five because the 11..14
        // check comes first, and 0 gives five.
        val lastTwo = count % 100
        // Kotlin's % keeps the sign, so a negative count such as -1 or -3 falls through to five.
        val last = count % 10
        return when {
            lastTwo in 11..14 -> five
            last == 1 -> one
            last in 2..4 -> two
            else -> five
        }
    }
    // endregion

    // region Device
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /**
     * A missing versionName becomes an empty string.
     */
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun getScreenType(context: Context): ScreenType {
        // Smallest width ignores rotation, so a device keeps its ScreenType when turned: 600..719
        // gives Tablet7, and 720 and above gives Tablet10.
        val smallestWidthDp = context.resources.configuration.smallestScreenWidthDp
        return when {
            smallestWidthDp >= 720 -> ScreenType.Tablet10
            smallestWidthDp >= 600 -> ScreenType.Tablet7
            else -> ScreenType.Phone
        }
    }

    /**
     * The width in pixels for the current orientation, read from the application context's
     * resources.
     */
    @JvmStatic
    fun getScreenWidth(): Int = App.injector.applicationContext.resources.displayMetrics.widthPixels

    @JvmStatic
    fun isXiaomiDevice(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

    @JvmStatic
    fun putStringIntoClipboard(context: Context, label: String, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    @JvmStatic
    fun vibrateShortly() = vibrate(30)

    @JvmStatic
    fun vibrateMedium() = vibrate(80)

    @Suppress("DEPRECATION")
    private fun vibrate(millis: Long) {
        // Without a vibrator service the call does nothing.
        val vibrator = App.injector.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
        // VibrationEffect exists from API 26; older systems use the deprecated duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(millis)
        }
    }

    /**
     * Plays the device's notification sound.
     */
    @JvmStatic
    fun playSound() {
        val context = App.injector.applicationContext
        // getRingtone may give null, in which case nothing plays.
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }
    // endregion

    // region Views
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = Math.round(dpToPxPrecise(context, dp.toFloat()))

    /**
     * Rounds half up: at density 1.5, 3 dp is 4.5 px and becomes 5.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = Math.round(dpToPxPrecise(context, dp))

    @JvmStatic
    fun dpToPxPrecise(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * applyDimension with SP scales by both density and the user's font size.
     */
    @JvmStatic
    fun spToPx(context: Context, sp: Int): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics))

    @JvmStatic
    fun getToolbarHeight(context: Context): Int {
        val value = TypedValue()
        // Resolves the theme's actionBarSize; when the theme has none, the height falls back to 56
        // dp.
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        } else {
            dpToPx(context, 56)
        }
    }

    @JvmStatic
    fun getTextViewText(textView: TextView?): String = textView?.text?.toString()?.trim() ?: ""

    @JvmStatic
    fun isTextViewEmpty(textView: TextView?): Boolean = getTextViewText(textView).isEmpty()

    /**
     * Sets text only when it differs, so an unchanged text causes no new layout pass.
     */
    @JvmStatic
    fun setTextOnlyIfRequired(textView: TextView, text: CharSequence?) {
        // Compared as plain strings, so a text that differs only in spans or styling is not set
        // again.
        if (textView.text?.toString() != text?.toString()) {
            textView.text = text
        }
    }

    @JvmStatic
    fun getGlobalViewPositionOnScreen(view: View): Point {
        val location = IntArray(2)
        // getLocationOnScreen fills x and then y, in screen pixels.
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    /**
     * The view's position relative to container, e.g. the scroll container that holds it.
     */
    @JvmStatic
    fun getGlobalViewPositionOnScreen(view: View, container: View): Point {
        val viewPosition = getGlobalViewPositionOnScreen(view)
        val containerPosition = getGlobalViewPositionOnScreen(container)
        // Example: a view at (100, 500) on screen in a container at (0, 200) gives (100, 300).
        return Point(viewPosition.x - containerPosition.x, viewPosition.y - containerPosition.y)
    }

    /**
     * The view's position relative to its ancestor with the id parentId (the screen without one).
     */
    @JvmStatic
    fun getGlobalViewPositionOnScreen(view: View, parentId: Int): Point {
        var parent = view.parent
        // Walks up the ViewParent chain until a View with parentId. The top of the hierarchy is
        // not a View, so when nothing matches the screen position is returned.
        while (parent is View && parent.id != parentId) parent = parent.parent
        return if (parent is View) getGlobalViewPositionOnScreen(view, parent) else getGlobalViewPositionOnScreen(view)
    }

    /**
     * True when some of view lies inside visibleAreaBorders, given in the coordinates of its
     * ancestor with the id parentId.
     */
    @JvmStatic
    fun isViewVisibleOnScreen(view: View, visibleAreaBorders: Rect, parentId: Int): Boolean {
        // isShown is false when the view or any ancestor is not visible, or when the view is
        // detached.
        if (!view.isShown) return false
        var left = view.left
        var top = view.top
        var parent = view.parent
        // Each step moves the offset into the parent's parent, minus the parent's scroll. The loop
        // stops before the parentId ancestor, so its own scroll is not taken off and the result
        // stays in its content coordinates. Example: left 10 inside a child at left 20, scrolled
        // by 0, gives 30.
        while (parent is View && parent.id != parentId) {
            left += parent.left - parent.scrollX
            top += parent.top - parent.scrollY
            parent = parent.parent
        }
        // Rect.intersects is strict, so a view that only touches an edge of the area counts as not
        // visible.
        return Rect.intersects(visibleAreaBorders, Rect(left, top, left + view.width, top + view.height))
    }

    /**
     * Dark status bar icons on a light background, or light ones on a dark background.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setLightStatusBarBackground(view: View, light: Boolean) {
        // or sets the flag and "and" with inv clears it, leaving the other flags as they were.
        view.systemUiVisibility = if (light) {
            view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    @JvmStatic
    fun showSoftKeyboard(view: View) {
        // Focus comes first, as the input method attaches to the focused view.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun postShowSoftKeyboard(view: View) {
        // View.post runs the call on the main thread after the work already queued for the view.
        view.post { showSoftKeyboard(view) }
    }

    @JvmStatic
    fun setSoftKeyboardVisibility(view: View, visible: Boolean) {
        if (visible) {
            showSoftKeyboard(view)
        } else {
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The focused view, or the decor view when nothing has focus, supplies the window token the
     * keyboard is hidden from.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        (activity.currentFocus ?: activity.window.decorView).let { setSoftKeyboardVisibility(it, false) }
    }

    @JvmStatic
    fun prepareWebView(webView: WebView, isZoomEnabled: Boolean, webViewClient: WebViewClient) {
        // JavaScript and DOM storage are always on; zoom follows isZoomEnabled, while the
        // on-screen zoom buttons stay hidden.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.builtInZoomControls = isZoomEnabled
        webView.settings.displayZoomControls = false
        webView.webViewClient = webViewClient
    }
    // endregion

    // region Intents
    @JvmStatic
    fun openUrl(presenter: StartActivityInterface, url: String?) {
        // A null url does nothing.
        if (url == null) return
        presenter.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Both pages hang off WebClient.baseUrl, so they follow the server the app talks to.
     */
    @JvmStatic
    fun openTerms(presenter: StartActivityInterface) = openUrl(presenter, "${WebClient.baseUrl}/terms")

    @JvmStatic
    fun openPolicy(presenter: StartActivityInterface) = openUrl(presenter, "${WebClient.baseUrl}/privacy")

    @JvmStatic
    fun openAppStore(presenter: StartActivityInterface) {
        val packageName = presenter.context.packageName
        // The market: URI opens the store page for this app's own package.
        presenter.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI lets only email apps answer.
     */
    @JvmStatic
    fun getEmailIntent(to: String?, subject: String?, body: String?): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            // A null recipient becomes an empty address in a one-element array.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(to ?: ""))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            // No body extra is added at all when body is null.
            body?.let { putExtra(Intent.EXTRA_TEXT, it) }
        }

    @JvmStatic
    fun sendEmail(presenter: StartActivityInterface, to: String?, subject: String?, body: String?) {
        presenter.startActivity(getEmailIntent(to, subject, body))
    }

    /**
     * Mail to support, with the app version and device in the body.
     */
    @JvmStatic
    fun sendFeedbackEmail(presenter: StartActivityInterface) {
        val context = presenter.context
        // Two blank lines come first, so the user writes above the version and device line.
        sendEmail(presenter, context.getString(R.string.email_support_email), "Feedback",
            "\n\n${getVersionName(context)} (${getVersionCode(context)}), ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}")
    }

    @JvmStatic
    fun shareText(presenter: StartActivityInterface, @StringRes titleId: Int, text: String?) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // Shown through a chooser titled by titleId, so the user picks the target app each time.
        presenter.startActivity(Intent.createChooser(intent, presenter.context.getString(titleId)))
    }

    @JvmStatic
    fun startApplicationSettingsActivityForResult(presenter: StartActivityInterface, requestCode: Int) {
        // The package: URI opens this app's own details screen.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", presenter.context.packageName, null))
        // requestCode lets the caller recognise the return from settings in its result callback.
        presenter.startActivityForResult(intent, requestCode)
    }
    // endregion
}
