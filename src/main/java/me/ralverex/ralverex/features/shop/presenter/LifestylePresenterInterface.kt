/*
 * Declares the presenter contract for a web-view lifestyle screen: subscription status, URL
 * interception, and page-start and order-created callbacks.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.webkit.WebView

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface LifestylePresenterInterface : FragmentPresenterInterface {
    /**
     * The result is nullable, so callers must handle an unknown subscription state.
     */
    fun isSubscribed(): Boolean?
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
    fun onOrderCreated()
    fun onPageStarted(url: String)
}
