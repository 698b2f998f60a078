/*
 * Adds one product to the cart at a time for a presenter and reports success, or an error with a
 * retry, to its Listener. The pending request and the success flag live in a Data object obtained
 * through restoreOrCreateViewModel, so init re-registers the listener on a request restored from
 * it. A first request posts a runnable that shows a small progress indicator only if the request
 * is still running 300 ms later. Activity start, a foreign dialog, view detach and finishing
 * cancel that runnable and silence the success callback without stopping the request. Completion
 * or abort then clears the request and re-enables the callback.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.view.View

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenterInterface
import me.ralverex.ralverex.features.common.presenter.LifecycleObserver
import me.ralverex.ralverex.features.shop.model.CartItemAddRequest
import me.ralverex.ralverex.utils.CommonUtils

class ProductAddToCartFeature(
    private val presenter: BasePresenterInterface,
    private val listener: ProductAddToCartFeature.Listener,
    private val instantNotify: Boolean = true
) : LifecycleObserver() {
    private val data: Data = presenter.restoreOrCreateViewModel(ProductAddToCartFeature::class.java.name, { Data() })
    private var isOnProductAddedToCartListenerEnabled: Boolean
        get() = data.isOnProductAddedToCartListenerEnabled
        set(value) { data.isOnProductAddedToCartListenerEnabled = value }
    private var cartItemAddRequestNullable: CartItemAddRequest?
        get() = data.cartItemAddRequest
        set(value) { data.cartItemAddRequest = value }
    /**
     * This is a non-null view of the stored request, valid only while a request is pending.
     */
    private val cartItemAddRequest: CartItemAddRequest get() = cartItemAddRequestNullable!!
    var isProgressDialogSmallVisible = false
        private set
    // Set while this feature itself triggers a progress update, so its own dialog doesn't abort the add
    private var isShowingProgressDialog = false
    private val cartItemAddListener = object : RequestBase.Listener {
        override fun onStateUpdated(isUpdating: Boolean, error: RequestError?) {
            // Only the final state is handled; intermediate updating states are ignored.
            if (!isUpdating) {
                isProgressDialogSmallVisible = false
                updateProgressVisibility()
                if (error == null) {
                    if (isOnProductAddedToCartListenerEnabled) {
                        listener.onProductAddedToCart()
                    }
                } else {
                    // The ids are copied now because the abort below clears the stored request
                    // before the retry can run.
                    val productId = cartItemAddRequest.productId
                    val productModificationId = cartItemAddRequest.productModificationId
                    val categoryId = cartItemAddRequest.categoryId
                    listener.showErrorSnackBarWithRetryOnNetworkError(error, false) { view ->
                        requestCartItemAdd(productId, productModificationId, categoryId)
                    }
                }
                // This runs on success and error alike. It unregisters and clears the request, so
                // a later call with the same ids starts a fresh one.
                abortProductAddHandling()
            }
        }
    }
    private val cartItemAddAbortListener = RequestBase.OnAbortListener { abortProductAddHandling() }
    private val showProgressRunnable = Runnable {
        // The runnable can fire after the request has finished and been cleared, so it checks for
        // null first.
        if (cartItemAddRequestNullable != null) {
            isProgressDialogSmallVisible = cartItemAddRequest.isUpdating
            updateProgressVisibility()
        }
    }

    init {
        if (cartItemAddRequestNullable != null) {
            presenter.registerRequestListener(cartItemAddRequest, cartItemAddListener, cartItemAddAbortListener, false)
        }
        presenter.addObserver(this)
    }

    fun requestCartItemAdd(productId: Long, productModificationId: Long, categoryId: Long?) {
        // A repeat call with the same product, modification and category while a request is
        // pending is ignored. Different ids replace the pending request.
        if (cartItemAddRequestNullable == null || cartItemAddRequest.productId != productId || cartItemAddRequest.productModificationId != productModificationId || cartItemAddRequest.categoryId != categoryId) {
            // When a pending request is replaced, the runnable already posted is kept, so the 300
            // ms delay still counts from the first request.
            if (cartItemAddRequestNullable == null) {
                // Progress is shown only if the request is still running after a short delay
                CommonUtils.postToMainThread(showProgressRunnable, 300)
            }
            // This drops any previous request's listener and also re-enables the success callback,
            // which Data starts with disabled.
            abortProductAddHandlingWithoutRemoveRunnable()
            cartItemAddRequestNullable = App.injector.cart.createCartItemAddRequest(productId, productModificationId, categoryId, instantNotify)
            presenter.registerRequestListener(cartItemAddRequest, cartItemAddListener, cartItemAddAbortListener, false)
            cartItemAddRequest.requestCartItemAdd()
        }
    }

    private fun abortProductAddHandling() {
        abortProductAddHandlingWithoutRemoveRunnable()
        CommonUtils.removeCallbacksOnMainThread(showProgressRunnable)
    }

    private fun abortProductAddHandlingWithoutRemoveRunnable() {
        cartItemAddRequestNullable?.let {
            presenter.unregisterRequestListener(cartItemAddRequest, cartItemAddListener, cartItemAddAbortListener)
            cartItemAddRequestNullable = null
        }
        isProgressDialogSmallVisible = false
        isOnProductAddedToCartListenerEnabled = true
    }

    private fun updateProgressVisibility() {
        isShowingProgressDialog = true
        presenter.updateProgressVisibility()
        isShowingProgressDialog = false
    }

    /**
     * Unlike abortProductAddHandling, this leaves the request running and registered. Only the
     * progress indicator and the success callback are suppressed, so errors still reach the
     * listener.
     */
    private fun abortProductAddShowing() {
        CommonUtils.removeCallbacksOnMainThread(showProgressRunnable)
        isProgressDialogSmallVisible = false
        isOnProductAddedToCartListenerEnabled = false
    }

    override fun onStartActivity() {
        abortProductAddShowing()
    }

    override fun onDialogShown() {
        if (!isShowingProgressDialog) {
            abortProductAddShowing()
        }
    }

    override fun onViewDetached() {
        abortProductAddShowing()
    }

    override fun onFinishingForActivity() {
        abortProductAddShowing()
    }

    /**
     * This only cancels the pending progress runnable; the request and its listener registration
     * stay in Data.
     */
    override fun onDestroyForActivity() {
        CommonUtils.removeCallbacksOnMainThread(showProgressRunnable)
    }

    private class Data {
        var isOnProductAddedToCartListenerEnabled: Boolean = false
        var cartItemAddRequest: CartItemAddRequest? = null
    }

    interface Listener {
        fun onProductAddedToCart()
        fun showErrorSnackBarWithRetryOnNetworkError(error: RequestError, dismissible: Boolean, retry: View.OnClickListener)
    }
}
