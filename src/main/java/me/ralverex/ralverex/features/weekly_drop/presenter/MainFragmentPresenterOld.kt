/*
 * Drives the old weekly drop main screen. It registers a listener on the shared weekly drop
 * products request, and each state update restarts the countdown timer and redraws the fragment.
 * When the countdown passes the next publish time or the special product's expiry, the loaded data
 * is cleared and requested again, with a growing delay on repeats. onCreate must run first because
 * it fills the lateinit fields; onStart requests data and starts the timer, and onStop cancels
 * both the timer and any pending delayed request.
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
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinSmallWheelFeature
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentOld
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class MainFragmentPresenterOld : BaseFragmentPresenter(), MainFragmentPresenterInterfaceOld {

    companion object

    private lateinit var subscriptionPlans: SubscriptionPlans
    private lateinit var weeklyDropProducts: WeeklyDropProducts
    private lateinit var presenter: WeeklyDropPresenterInterface
    private lateinit var fragment: MainFragmentOld
    private lateinit var spinAndWinFeature: SpinAndWinSmallWheelFeature
    private var currentProductId: Long? = null
    /**
     * Delay in ms for the next re-request after the counter finishes. Each finish adds 2000, and a
     * tick with both deadlines still ahead resets it to 0. For example, the first finish reloads
     * at once and sets 2000, the second posts after 2000 ms and sets 4000, and the third posts
     * after 4000 ms.
     */
    private var delayRequestWeeklyDropAfterCounterFinished = 0

    private var timer: Timer? = null

    /**
     * Kept as one instance so removeCallbacksOnMainThread can find and cancel the exact runnable
     * that was posted.
     */
    private val requestWeeklyDropProductsRunnable = Runnable { weeklyDropProducts.requestWeeklyDropProducts() }
    /**
     * Registered in onCreate. A state update restarts the timer and redraws, an error shows a
     * snackbar whose retry re-requests, and a progress change only toggles content and progress
     * visibility.
     */
    private val weeklyDropProductsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updateTimer()
            updateView()
        }

        override fun onError(error: RequestError) {
            fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                weeklyDropProducts.requestWeeklyDropProducts()
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity's presenter must implement WeeklyDropPresenterInterface and the
        // fragment must be MainFragmentOld, or these casts throw ClassCastException.
        this.presenter = getActivityPresenter() as WeeklyDropPresenterInterface
        this.fragment = getFragment() as MainFragmentOld
        App.injector.apply {
            this@MainFragmentPresenterOld.weeklyDropProducts = App.injector.weeklyDropProducts
            this@MainFragmentPresenterOld.subscriptionPlans = subscriptions.subscriptionPlans
            // The listener is registered before the request on the following lines is sent.
            registerRequestListener(weeklyDropProducts, weeklyDropProductsListener)

            if (!deliveryAddress.isAnyDeliveryAddressExists()) {
                deliveryAddress.requestLastDeliveryAddress()
            }
            weeklyDropProducts.requestWeeklyDropProducts()
        }
        // A restored instance marks the hint as already shown.
        if (savedInstanceState != null) {
            presenter.setHintShown(true)
        }

        spinAndWinFeature = SpinAndWinSmallWheelFeature(this, Analytics.SpinAndWinSource.WeeklyDrop, object : SpinAndWinSmallWheelFeature.Listener {

            override fun showSpinAndWinDialog(isOpenCardVisible: Boolean, freePlaySeconds: Int, paidPlaySeconds: Int, source: Analytics.SpinAndWinSource) {
                presenter.showSpinAndWinDialog(isOpenCardVisible, freePlaySeconds, paidPlaySeconds, source)
            }

            override fun moveToBuy2Items() {
                presenter.moveToBuy2Items()
            }
        })
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // The spin-and-win feature needs the fragment's wheel and checkout views, so it is wired
        // here after the views exist rather than in onCreate.
        spinAndWinFeature.onViewCreationFinished(fragment.viewSpinAndWinWheel, fragment.viewSpinAndWinCheckout)
    }

    /**
     * Content counts as visible only once data is loaded; many methods below use data!! right
     * after this check.
     */
    override fun isContentVisible() = weeklyDropProducts.data != null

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

        presenter.setHintShown(true)
    }

    override fun onStart() {
        super.onStart()

        // Data is re-requested each time the screen starts. updateTimer schedules nothing while
        // data is null, so in that case the listener's onStateUpdated starts the timer later.
        weeklyDropProducts.requestWeeklyDropProducts()

        updateTimer()
    }

    override fun onStop() {
        super.onStop()

        cancelTimer()

        // Removes a pending delayed re-request so it cannot fire while the screen is stopped.
        abortRequestWeeklyDropProductsRunnable()
    }

    private fun updateTimer() {
        // Cancelling first means this presenter holds at most one Timer.
        cancelTimer()

        if (isContentVisible()) {
            val timer = Timer().also { this.timer = it }
            timer.schedule({ tick() }, 1000)
        }
    }

    private fun tick() {
        if (isContentVisible()) {
            val now = CommonUtils.getCurrentTimeMillis()
            // Two deadlines are checked: the next product's publish time and the special product's
            // expiry. With now = 10000 and a publish time of 9000, toNextProduct is -1000, so the
            // counter is treated as finished.
            val toNextProduct = weeklyDropProducts.nextProductPublishedTime!!.timeInMillis - now
            val toExpired = weeklyDropProducts.data!!.products.weeklyProduct0!!.expiredTime!!.timeInMillis - now
            if (toNextProduct >= 0 && toExpired >= 0) {
                delayRequestWeeklyDropAfterCounterFinished = 0
            } else {
                onCounterFinished()
                cancelTimer()
            }

            // Checked again because onCounterFinished may have just cleared the data, and
            // fragment.tick would then dereference null.
            if (isContentVisible()) {
                fragment.tick(weeklyDropProducts.nextProductPublishedTime!!)
            }

            presenter.tick()
        }
    }

    private fun cancelTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    private fun onCounterFinished() {
        // With zero delay, the in-flight request is aborted, the data is cleared, and the other
        // listeners are notified while this one is detached, so onStateUpdated does not re-enter
        // here. The listener is then re-added, the view redrawn without content, and a fresh
        // request sent.
        if (delayRequestWeeklyDropAfterCounterFinished == 0) {
            weeklyDropProducts.abort()
            weeklyDropProducts.apply {
                clearData()
                removeListener(weeklyDropProductsListener, false)
                notifyListeners()
                addListener(weeklyDropProductsListener)
            }

            updateView()
            weeklyDropProducts.requestWeeklyDropProducts()
        } else {
            abortRequestWeeklyDropProductsRunnable()
            // Removing the earlier post first keeps repeated finishes from stacking duplicate
            // delayed requests.
            CommonUtils.postToMainThread(requestWeeklyDropProductsRunnable, delayRequestWeeklyDropAfterCounterFinished.toLong())
        }
        // Each further retry is posted with a delay that grows by 2 seconds
        delayRequestWeeklyDropAfterCounterFinished += 2000
    }

    private fun abortRequestWeeklyDropProductsRunnable() {
        CommonUtils.removeCallbacksOnMainThread(requestWeeklyDropProductsRunnable)
    }

    private fun selectProduct(product: WeeklyDropProduct) {
        weeklyDropProducts.currentProduct = product
        updateGetFreeProduct()
    }

    override fun selectProduct(product: WeeklyDropProduct, isTopProduct: Boolean?) {
        selectProduct(product)

        fragment.updateCurrentProductSelection()

        // A null isTopProduct selects the product without logging analytics.
        if (isTopProduct != null) {
            if (isTopProduct) {
                analytics.wdTopProductClicked()
            } else {
                analytics.wdBottomProductClicked()
            }
        }
    }

    override fun selectSpecialProduct(product: WeeklyDropProduct) {
        selectProduct(product)

        fragment.updateCurrentProductSelection()

        analytics.wdSpecialProductClicked()
    }

    private fun updateGetFreeProduct() {
        // currentProduct must already be set whenever content is visible, because updateView calls
        // this and the !! throws on null.
        val product = weeklyDropProducts.currentProduct!!
        fragment.updateGetFreeProduct(product.imageUrl, product.isClaimed, isProductSpecial(product.id))
    }

    override fun onProductInfoClicked(product: WeeklyDropProduct, index: Int, imageView: ImageView) {
        // Only current or special products become the selection; previous products just open their
        // detail.
        if (isProductCurrent(product.id) || isProductSpecial(product.id)) {
            selectProduct(product)
        }
        presenter.moveToProduct(product, index, imageView, isProductSpecial(product.id))
    }

    override fun onProductImageClicked(product: WeeklyDropProduct, index: Int, imageView: ImageView) {
        // A tap on an unselected current or special product does nothing here. The detail opens
        // only for an already selected product or for one that cannot be selected.
        if (isProductSelected(product.id) || !(isProductCurrent(product.id) || isProductSpecial(product.id))) {
            presenter.moveToProduct(product, index, imageView, isProductSpecial(product.id))
        }
    }

    private fun isProductCurrent(id: Long): Boolean {
        // Linear scan of the current products list; it returns false when the list is empty.
        weeklyDropProducts.data!!.products.currentProduct.forEach {
            if (it.id == id) {
                return true
            }
        }
        return false
    }

    private fun isProductSpecial(id: Long): Boolean {
        return weeklyDropProducts.data!!.products.weeklyProduct0!!.id == id
    }

    override fun onProductShown() {
        fragment.updateCurrentProductSelection()
    }

    override fun updateProductImage(id: Long, index: Int) {
        fragment.updateProductImage(id, index)
    }

    override fun onGetFreeProductClicked() {
        presenter.moveToDeliveryAddress()
    }

    override fun moveToDeliveryAddressFromMain() {
        // Stops any in-flight products request when leaving for the delivery address.
        weeklyDropProducts.abort()
    }

    override fun isProductSelected(id: Long) = weeklyDropProducts.isProductSelected(id)

    override fun getGiftSentCount(id: Long) = weeklyDropProducts.getProductGiftSentCount(id)

    override fun onOrderDetailsClicked() {
        startActivity(Intent(context, OrdersActivity::class.java))
    }

    private fun updateView() {
        updateContentVisibility()

        if (isContentVisible()) {
            val plans = subscriptionPlans.subscription!!
            // Premium stays null for non-subscribers, and that also passes null as the badge
            // discount below.
            val premium = if (plans.isSubscribed()) {
                plans.subscription?.anyPremium
            } else {
                null
            }

            val data = weeklyDropProducts.data!!

            fragment.update(
                    data.products,
                    App.injector.currency,
                    premium)
            fragment.updateSpecialProduct(
                    data.products.weeklyProduct0!!,
                    App.injector.currency,
                    premium)

            updateGetFreeProduct()

            fragment.setSubscriptionSubscribedBadgeDeliveryDiscountPercent(if (plans.isSubscribed() && premium != null) premium.deliveryDiscountPercent else null)

            // When previous products exist, the pager jumps to index previousProducts.size, the
            // first position after them (for example, 3 previous products gives index 3). It does
            // this only when the first current product's id changes, so a refresh keeps the user's
            // position.
            if (!isOnlyCurrentProductsVisible()) {
                val productId = data.products.currentProduct[0].id

                if (currentProductId == null || currentProductId != productId) {
                    fragment.setCurrentItem(data.products.previousProducts!!.size, false)
                    currentProductId = productId
                }
            }

            // An unpaid subscription opens the payment-failed screen, at most once an hour judged
            // by the stored last-shown time. The screen then detaches its listener, finishes its
            // activity and logs the card-added source.
            data.unpaidSubscription?.let { subscription ->
                if (CommonUtils.getCurrentTimeMillis() - SubscriptionCardPaymentFailedPresenter.subscriptionCardPaymentFailedLastShownTimePreference.get() > DateUtils.HOUR_IN_MILLIS) {
                    startActivity(
                            Intent(context, SubscriptionCardPaymentFailedActivity::class.java)
                                    .putExtra("subscriptionId", subscription.subscriptionId)
                                    .putExtra("paymentMethod", subscription.paymentMethod)
                                    .putExtra("showInfoDialog", true)
                                    .putExtra("fromMain", intent.getBooleanExtra("fromMain", false))
                    )
                    removeRequestsListeners(false, weeklyDropProducts)
                    activity.finish()
                    App.injector.analytics.startCardAdded(Analytics.CardAddedSource.WeeklyDrop)
                }
            }
        }
    }

    override fun isOnlyCurrentProductsVisible(): Boolean {
        return if (isContentVisible()) {
            // A null previousProducts list means only current products are shown; without data
            // this reports false.
            weeklyDropProducts.data!!.products.previousProducts == null
        } else {
            false
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The initial progress shows only while the first load is in flight and no data exists
        // yet, so refreshes over loaded data keep the content visible.
        setInitialProgressVisibility(weeklyDropProducts.data == null && weeklyDropProducts.isUpdating())
    }

    override fun isHintShown(): Boolean = presenter.isHintShown()

    override fun showHintDropsDropDialogIfRequired(view: View) = presenter.showHintDropsDropDialogIfRequired(view)

    override fun showHintDropsCounterDialog() {
        fragment.showHintDropsCounterDialog()
    }

    override fun hintDropsCounterDialogDismissed() {
        presenter.hintDropsCounterDialogDismissed()
    }

    override fun showHintDropsGrabFreeGiftDialog() {
        fragment.showHintDropsGrabFreeGiftDialog()
    }

    override fun onBackPressed(): Boolean = true
}
