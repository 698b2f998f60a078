/*
 * Drives the weekly drop main screen: it loads the weekly drop products, runs a countdown while
 * they are shown, reloads them when a deadline passes and sends product clicks on to the
 * activity's presenter. Data flows from the weeklyDropProducts request into
 * weeklyDropProductsListener, which re-arms the timer and calls updateView to push products,
 * pricing and selection to MainFragment. The timer, the growing reload delay and currentProductId
 * are shared state between the lifecycle callbacks, tick and updateView. onStart restarts loading
 * and ticking, and onStop cancels both the timer and any delayed reload.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionCardPaymentFailedPresenter
import me.ralverex.ralverex.features.checkout.view.SubscriptionCardPaymentFailedActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.profile.model.SubscriptionPlans
import me.ralverex.ralverex.features.profile.view.OrdersActivity
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.view.MainFragment
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class MainFragmentPresenter: BaseFragmentPresenter(), MainFragmentPresenterInterface {

    companion object {
        /**
         * Added to the reload delay after each finished countdown: the first expiry reloads at
         * once, the second waits 2000 ms, the third 4000 ms, until a tick sees both deadlines in
         * the future again.
         */
        private const val EXTRA_DELAY_REQUEST_WEEKLY_DROP_AFTER_COUNTER_FINISHED_IN_MILLIS = 2000
    }

    private lateinit var presenter: WeeklyDropPresenterInterface
    private lateinit var fragment: MainFragment
    private lateinit var weeklyDropProducts: WeeklyDropProducts
    private lateinit var subscriptionPlans: SubscriptionPlans
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity's presenter must implement WeeklyDropPresenterInterface, or this cast
        // throws ClassCastException.
        presenter = activityPresenter as WeeklyDropPresenterInterface
        fragment = getFragment() as MainFragment
        weeklyDropProducts = App.getInjector().weeklyDropProducts
        subscriptionPlans = App.getInjector().subscriptions.subscriptionPlans

        // The listener is registered before the first request so no state update from it is
        // missed.
        registerRequestListener(weeklyDropProducts, weeklyDropProductsListener)
        // Requests the last delivery address only when none is known yet.
        if (!App.getInjector().deliveryAddress.isAnyDeliveryAddressExists()) {
            App.getInjector().deliveryAddress.requestLastDeliveryAddress()
        }
        weeklyDropProducts.requestWeeklyDropProducts()
        // A restored instance means the screen was shown before, so the hint counts as already
        // shown.
        if (savedInstanceState != null) {
            presenter.setHintShown(true)
        }
    }

    /**
     * Content counts as visible exactly when product data is loaded; the timer, tick and
     * updateView all depend on this.
     */
    override fun isContentVisible(): Boolean =
        weeklyDropProducts.data != null

    override fun onCloseClicked() {
        presenter.onCloseClicked()
        analytics.weeklyDropCloseClicked()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        if (abTest.isStorePaywallActive) {
            (activity as WeeklyDropActivity).updateBottomNavigationBarVisibility(true)
        }
        updateView()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Leaving the view also marks the hint as shown.
        presenter.setHintShown(true)
    }

    override fun onStart() {
        super.onStart()
        weeklyDropProducts.requestWeeklyDropProducts()
        updateTimer()
    }

    override fun onStop() {
        super.onStop()
        // While stopped, neither the countdown nor a delayed reload keeps running.
        cancelTimer()
        abortRequestWeeklyDropProductsRunnable()
    }

    private fun updateTimer() {
        // Cancelling first keeps at most one timer alive; no timer is started while data is
        // missing.
        cancelTimer()
        if (isContentVisible) {
            timer = Timer().apply {
                schedule({
                    tick()
                }, 1000)
            }
        }
    }

    private fun tick() {
        if (isContentVisible) {
            val currentTimeInMillis = CommonUtils.getCurrentTimeMillis()
            // Requires nextProductPublishedTime, weeklyProduct0 and its expiredTime to be set
            // whenever data exists, otherwise the !! throws.
            val timeUntilNextProductPublicationInMillis =
                weeklyDropProducts.nextProductPublishedTime!!.timeInMillis - currentTimeInMillis
            val timeCurrentProductDeletionInMillis =
                weeklyDropProducts.data!!.products.weeklyProduct0!!.expiredTime!!.timeInMillis - currentTimeInMillis
            // Either deadline having passed ends the countdown; for example, a publication time of
            // 10000 with a current time of 10500 gives -500.
            if ((timeUntilNextProductPublicationInMillis < 0) || (timeCurrentProductDeletionInMillis < 0)) {
                onCounterFinished()
                cancelTimer()
            } else {
                // Both deadlines lie ahead, so the reload backoff starts again from zero.
                delayRequestWeeklyDropAfterCounterFinished = 0
            }
            // The fragment and the activity presenter also tick on the call that finished the
            // countdown.
            fragment.tick()
            presenter.tick()
        }
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    private fun onCounterFinished() {
        if (delayRequestWeeklyDropAfterCounterFinished == 0) {
            weeklyDropProducts.abort()
            weeklyDropProducts.clearData()
            // The listener is detached around notifyListeners so other listeners learn of the
            // cleared data without this presenter re-entering updateTimer and updateView. It is
            // then re-attached to receive the new request's result.
            weeklyDropProducts.removeListener(weeklyDropProductsListener, false)
            weeklyDropProducts.notifyListeners()
            weeklyDropProducts.addListener(weeklyDropProductsListener)
            // Data is now null, so updateView only refreshes content visibility.
            updateView()
            weeklyDropProducts.requestWeeklyDropProducts()
        } else {
            // Any pending delayed reload is removed first, so only one is queued at a time.
            abortRequestWeeklyDropProductsRunnable()
            CommonUtils.postToMainThread(requestWeeklyDropProductsRunnable, delayRequestWeeklyDropAfterCounterFinished)
        }
        delayRequestWeeklyDropAfterCounterFinished += EXTRA_DELAY_REQUEST_WEEKLY_DROP_AFTER_COUNTER_FINISHED_IN_MILLIS
    }

    /**
     * Backoff delay in milliseconds for the next reload after an expiry; tick resets it to 0.
     */
    private var delayRequestWeeklyDropAfterCounterFinished = 0
    private val requestWeeklyDropProductsRunnable = Runnable {
        weeklyDropProducts.requestWeeklyDropProducts()
    }

    private fun abortRequestWeeklyDropProductsRunnable() {
        CommonUtils.removeCallbacksOnMainThread(requestWeeklyDropProductsRunnable)
    }

    private fun selectProduct(product: WeeklyDropProduct) {
        // The shared currentProduct changes first, so updateGetFreeProduct reads the new choice.
        weeklyDropProducts.currentProduct = product
        updateGetFreeProduct()
    }

    override fun selectProduct(product: WeeklyDropProduct, isSliderAtStart: Boolean) {
        selectProduct(product)
        fragment.updateCurrentProductSelection()
        // The analytics event depends on which slider the product was picked in.
        if (isSliderAtStart) {
            analytics.wdTopProductClicked()
        } else {
            analytics.wdBottomProductClicked()
        }
    }

    override fun selectSpecialProduct(product: WeeklyDropProduct) {
        selectProduct(product)
        fragment.updateCurrentProductSelection()
        analytics.wdSpecialProductClicked()
    }

    private fun updateGetFreeProduct() {
        // canBuyAsPremium is true only for the special product, weeklyProduct0; isAnotherVariant
        // mirrors the product's isClaimed flag.
        fragment.updateGetFreeProduct(
            imageUrl = weeklyDropProducts.currentProduct!!.imageUrl,
            isAnotherVariant = weeklyDropProducts.currentProduct!!.isClaimed,
            canBuyAsPremium = isProductSpecial(weeklyDropProducts.currentProduct!!.id)
        )
    }

    override fun onProductInfoClicked(
        product: WeeklyDropProduct,
        giftSentCount: Int,
        userPhotoImageView: ImageView
    ) {
        // Only current or special products become selected; for any product the presenter then
        // moves to its page.
        if ((isProductCurrent(product.id) || isProductSpecial(product.id))) {
            selectProduct(product)
        }
        presenter.moveToProduct(product, giftSentCount, userPhotoImageView, isProductSpecial(product.id))
    }

    override fun onProductImageClicked(
        product: WeeklyDropProduct,
        giftSentCount: Int,
        userPhotoImageView: ImageView
    ) {
        // An image click opens the product only if it is already selected or is neither current
        // nor special; an unselected current or special product is ignored here.
        if (isProductSelected(product.id) || (!isProductCurrent(product.id) && !isProductSpecial(product.id))) {
            presenter.moveToProduct(product, giftSentCount, userPhotoImageView, isProductSpecial(product.id))
        }
    }

    private fun isProductCurrent(productId: Long): Boolean {
        // Matches the id against every entry of the currentProduct list.
        return weeklyDropProducts.data!!.products.currentProduct.any { it.id == productId }
    }

    private fun isProductSpecial(productId: Long): Boolean {
        // Requires loaded data with weeklyProduct0 set.
        return weeklyDropProducts.data!!.products.weeklyProduct0!!.id == productId
    }

    override fun onGetFreeProductClicked() {
        presenter.moveToDeliveryAddress()
    }

    override fun isProductSelected(productId: Long): Boolean {
        return weeklyDropProducts.isProductSelected(productId)
    }

    override fun getGiftSentCount(productId: Long): Int? {
        return weeklyDropProducts.getProductGiftSentCount(productId)
    }

    override fun onOrderDetailsClicked() {
        startActivity(
            Intent(context, OrdersActivity::class.java)
        )
    }

    private fun updateView() {
        updateContentVisibility()

        if (isContentVisible) {
            // Subscription plans must be loaded before content is visible, or this !! throws.
            val subscriptionPlan = subscriptionPlans.subscription!!
            // The premium plan goes to the fragment only when the user is subscribed; otherwise
            // null is passed.
            val premiumSubscriptionPlan = subscriptionPlan.subscription?.anyPremium

            fragment.update(
                weeklyDropProducts.data!!.products,
                App.getInjector().currency,
                if (subscriptionPlan.isSubscribed()) premiumSubscriptionPlan else null
            )
            fragment.updateSpecialProduct(
                weeklyDropProducts.data!!.products.weeklyProduct0!!,
                App.getInjector().currency,
                if (subscriptionPlan.isSubscribed()) premiumSubscriptionPlan else null
            )
            updateGetFreeProduct()

            fragment.setSubscriptionSubscribedBadgeDeliveryDiscountPercent(
                if (subscriptionPlan.isSubscribed() && premiumSubscriptionPlan != null) {
                    premiumSubscriptionPlan.deliveryDiscountPercent
                } else {
                    null
                }
            )

            // Requires currentProduct to hold at least one entry.
            val currentProductId = weeklyDropProducts.data!!.products.currentProduct[0].id
            // The slider jumps only on the first load or when the current product changes, to the
            // index equal to the count of previous products; for example, 3 previous products give
            // position 3. Later refreshes keep the user's scroll position.
            if ((this.currentProductId == null) || (this.currentProductId != currentProductId)) {
                val previousProductsCount = weeklyDropProducts.data!!.products.previousProducts!!.size
                fragment.setCurrentItem(
                    position = previousProductsCount,
                    smoothScroll = false
                )
                this.currentProductId = currentProductId
            }

            if (weeklyDropProducts.data!!.unpaidSubscription != null) {
                // The payment-failed screen opens at most once per hour, judged from the stored
                // last-shown time; if it was last shown 30 minutes ago, nothing happens.
                if (
                    (CommonUtils.getCurrentTimeMillis() - SubscriptionCardPaymentFailedPresenter.subscriptionCardPaymentFailedLastShownTimePreference.get()) > DateUtils.HOUR_IN_MILLIS
                ) {
                    startActivity(
                        Intent(context, SubscriptionCardPaymentFailedActivity::class.java)
                            .putExtra("subscriptionId", weeklyDropProducts.data!!.unpaidSubscription!!.subscriptionId)
                            .putExtra("paymentMethod", weeklyDropProducts.data!!.unpaidSubscription!!.paymentMethod)
                            .putExtra("showInfoDialog", true)
                            .putExtra(
                                "fromMain",
                                intent.getBooleanExtra("fromMain", false)
                            )
                    )
                    // Listeners are removed before the activity finishes, so no later update
                    // reaches this presenter.
                    removeRequestsListeners(false, weeklyDropProducts)
                    activity.finish()
                    App.getInjector().analytics.startCardAdded(Analytics.CardAddedSource.WeeklyDrop)
                }
            }
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()
        // The initial progress shows only while no data exists and a request is running; once data
        // is loaded it stays hidden.
        setInitialProgressVisibility(
                if (weeklyDropProducts.data == null) {
                    weeklyDropProducts.isUpdating
                } else {
                    false
                }
        )
    }

    override fun onBackPressed() = true

    private val weeklyDropProductsListener = object : RequestBase.Listener {
        // Each state change re-arms the timer and redraws the view, which also restarts ticking
        // after a reload.
        override fun onStateUpdated() {
            updateTimer()
            updateView()
        }

        override fun onError(requestError: RequestError) {
            // The retry action from the snackbar sends the request again.
            fragment.showErrorSnackBarWithRetryOnNetworkError(requestError) {
                weeklyDropProducts.requestWeeklyDropProducts()
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    /**
     * Product id the slider was last positioned for; it stays null until updateView first sees
     * data.
     */
    private var currentProductId: Long? = null

    override fun showHintDropsDropDialogIfRequired(dropsView: View) {
        presenter.showHintDropsDropDialogIfRequired(dropsView)
    }

}
