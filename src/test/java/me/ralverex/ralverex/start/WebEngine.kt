// The host's web engine for the start and the tests (not a test): Robolectric's WebView loads no
// page and never draws. This does the engine's part that the app waits on and that a user meets:
// a loaded page is drawn (visual state callbacks answer on the main thread), its text is what a
// user reads, and a navigation that the page makes (a link, its script on a tap) asks the app's
// WebViewClient first. It runs no script and fetches nothing.
package me.ralverex.ralverex.start

import android.os.Handler
import android.os.Looper
import android.text.Html
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.URI

@Implements(WebView::class)
class WebEngine : ShadowWebView() {
    @RealObject private lateinit var web: WebView
    /** The page's HTML, or null for a page loaded by its URL. */
    private var html: String? = null

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        html = data
    }

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        html = null
    }

    @Implementation
    protected fun postVisualStateCallback(requestId: Long, callback: WebView.VisualStateCallback) {
        Handler(Looper.getMainLooper()).post { callback.onComplete(requestId) }
    }

    /** The page's text, block by block, as a user reads it; a page loaded by its URL shows that. */
    val text: String? get() = html?.replace(Regex("(?is)<(head|script|style)\\b.*?</\\1>"), "")?.split(Regex("<[^>]*>"))
        ?.map { Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT).toString().trim() }?.filter { it.isNotEmpty() }?.joinToString(" | ") ?: lastLoadedUrl

    /** Goes to [url] (relative to the page) as the page's link or script does: the app's client may take it over. */
    fun navigate(url: String) {
        val to = URI(if (html != null) lastLoadDataWithBaseURL.baseUrl else lastLoadedUrl).resolve(url).toString()
        if (webViewClient?.shouldOverrideUrlLoading(web, to) != true) web.loadUrl(to)
    }
}
