/*
 * Shows the lifestyle shop page in a WebView and adjusts the screen around it according to whether
 * the user is subscribed. The page arrives either as generated HTML through loadData or as a
 * remote address through loadUrl. In both cases a visual-state callback marks the content as
 * loaded and asks the presenter to refresh what is visible. The inner WebClient sends page starts
 * and navigation decisions to the presenter. The URLs in clearHistoryRequiredSet tell it when to
 * clear history a second time so that the freshly loaded page is the only entry.
 */
package me.ralverex.ralverex.features.shop.view

import android.animation.Animator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import butterknife.BindView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.shop.presenter.LifestylePresenter
import me.ralverex.ralverex.features.shop.presenter.LifestylePresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

class LifestyleFragment : BaseFragment() {

    companion object {
        private const val IS_LIFESTYLE_HINT_SHOWN_PREFERENCE_KEY = "isLifestyleHintShown"
    }

    /**
     * Set to true by the visual-state callbacks in loadData and loadUrl; nothing here sets it back
     * to false.
     */
    var isUrlLoaded = false

    @BindView(R.id.web_view) lateinit var webView: WebView

    private lateinit var presenter: LifestylePresenterInterface
    /**
     * Persisted flag, default false, that makes the hint dialog appear at most once.
     */
    private val isLifestyleHintShownPreference = App.injector.getBooleanPreference(IS_LIFESTYLE_HINT_SHOWN_PREFERENCE_KEY, false)
    // Urls whose history is cleared again once their page has finished loading
    private val clearHistoryRequiredSet = mutableSetOf<String>()

    /**
     * This is the only place the presenter field is assigned, so every method that reads it
     * depends on this having run first.
     */
    override fun createPresenter(): LifestylePresenterInterface {
        presenter = LifestylePresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup) = container.inflate(R.layout.lifestyle) as ViewGroup

    override fun onViewBound(savedInstanceState: Bundle?) {

        CommonUtils.prepareWebView(webView, false, WebClient())

        // A status of false or null both count as not subscribed; returning true from the listener
        // consumes the long press, so the WebView's default long-press handling never runs.
        if (presenter.isSubscribed() != true)
            webView.setOnLongClickListener { true }

    }

    override fun updateWindowInsets() {

        // Insets are not known yet, so margins are left untouched until a later call.
        if (activity.windowInsetTop == null)
            return

        // Only subscribers get the top inset; everyone gets room below for the navigation bar,
        // e.g. a bottom inset of 48 plus a bar height of 56 gives a 104px bottom margin.
        view.updateMarginsIfRequired(
            top = if (presenter.isSubscribed() == true) activity.windowInsetTop!! else 0,
            bottom = activity.windowInsetBottom!! + resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height)
        )

    }

    /**
     * Re-applies the subscription-dependent margins and long-press rule after the status changes;
     * a null listener restores the default long-press behaviour.
     */
    fun update() {

        updateWindowInsets()
        webView.setOnLongClickListener(if (presenter.isSubscribed() == true) null else View.OnLongClickListener { true })

    }

    fun loadData(html: String, url: String) {

        // The asset folder is both the registered URL and the base URL, so relative references
        // such as style.css and images/ in the generated HTML resolve against the app's lifestyle
        // assets; url becomes the history URL.
        clearHistory("file:///android_asset/lifestyle/")
        webView.loadDataWithBaseURL("file:///android_asset/lifestyle/", html, "text/html", "UTF-8", url)
        // onComplete runs once the content loaded above is ready to draw; the request id 0 is not
        // checked.
        webView.postVisualStateCallback(0, object : WebView.VisualStateCallback() {

            override fun onComplete(requestId: Long) {
                isUrlLoaded = true
                presenter.updateContentVisibility()
            }

        })

    }

    fun loadUrl(url: String) {

        // Register before loading so that onPageFinished for this exact URL clears history again.
        clearHistory(url)
        webView.loadUrl(url)
        webView.postVisualStateCallback(0, object : WebView.VisualStateCallback() {

            override fun onComplete(requestId: Long) {
                isUrlLoaded = true
                presenter.updateContentVisibility()
            }

        })

    }

    fun clearWebView() {
        // Registers and loads the blank page, so the WebView ends up with no back history.
        clearHistory("about:blank")
        webView.loadUrl("about:blank")
    }

    private fun clearHistory(url: String) {
        // Clears at once and records the URL; the WebClient clears again when that URL finishes,
        // which leaves the finished page as the only entry and canGoBack false.
        webView.clearHistory()
        clearHistoryRequiredSet.add(url)
    }

    /**
     * Lets the host route the back action into WebView history before leaving the screen.
     */
    val canGoBack: Boolean
        get() = webView.canGoBack()

    fun goBack() { webView.goBack() }

    override fun onViewAttached() {
        super.onViewAttached()
        // Switches the status bar to the non-light background while this view is attached;
        // onViewDetached switches it back.
        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, false)
    }

    override fun onViewDetached() {
        super.onViewDetached()
        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, true)
    }

    fun showSubscriptionSuccessDialog() {
        val dialog = activity.showDialogApp(R.layout.lifestyle_subscription_success_dialog)
        // The benefits button only dismisses the dialog.
        dialog.findViewById<Button>(R.id.button_benefits).setOnClickListener { dialog.dismiss() }
    }

    fun showHintDialogIfPossible() {

        // Already shown once before, so nothing is displayed.
        if (isLifestyleHintShownPreference.get())
            return

        val dialog = presenter.activity.showFullScreenDialog(R.layout.hint_lifestyle)
        val hintView = dialog.findViewById<HintLifestyleView>(R.id.view_hint)
        hintView.init(view, dialog, presenter.activity)
        // The hint waits 6000 ms, then fades to alpha 0 over 400 ms, so it disappears about 6.4 s
        // after start; the dialog is dismissed in onAnimationEndWithoutCancel.
        hintView.animate().setStartDelay(6_000).alpha(0f).setDuration(400).setListener(object : UpdateListener() {

            override fun onAnimationEndWithoutCancel(animator: Animator) {
                dialog.dismiss()
            }

        }).start()
        // Stored right after the animation starts, so the hint is not shown again even if the
        // dialog is closed early.
        isLifestyleHintShownPreference.set(true)

    }

    override fun getViewContentId() = R.id.view_content

    private inner class WebClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // While the no-content view is shown, page events are ignored.
            if (isNoContentView)
                return
            presenter.onPageStarted(url)
        }

        override fun onPageFinished(view: WebView, url: String) {

            if (isNoContentView)
                return

            // Second history clear for a URL registered through clearHistory; the entry is removed
            // so later loads of the same URL do not clear history unless they are registered
            // again.
            if (clearHistoryRequiredSet.contains(url)) {
                webView.clearHistory()
                clearHistoryRequiredSet.remove(url)
            }

        }
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (isNoContentView)
                // Returning true stops the WebView from loading anything while the no-content view
                // is shown; otherwise the presenter decides.
                return true
            return presenter.shouldOverrideUrlLoading(view, url)
        }

    }

}
