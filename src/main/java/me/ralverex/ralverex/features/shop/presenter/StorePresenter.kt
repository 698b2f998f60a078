/*
 * Drives the store home screen by taking in updates from the weekly-drop request and the
 * per-category product requests and pushing the results to a StoreFragment. Base-class callbacks
 * such as updateWeeklyDropProducts and updateCategories react to request changes, and updateView
 * and updateContentVisibility then redraw the category lists and pick which banner to show. Each
 * updateView reschedules a Timer that runs tick, which refreshes the countdowns and, once a drop,
 * product or flash-sale deadline passes, resets and re-requests the data. One listener is kept per
 * category, and the categories that have been initialised are tracked separately so they can be
 * re-requested after a reset or an error.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateUtils
import android.widget.ImageView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionCardPaymentFailedPresenter
import me.ralverex.ralverex.features.checkout.view.SubscriptionActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionCardPaymentFailedActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.profile.model.SubscriptionPlans
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.StoreFragment
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinSmallWheelFeature
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class StorePresenter : BaseStorePresenter(), StorePresenterInterface {
    /**
     * Assigned in onCreate from the base fragment, so no member that uses it may run before
     * onCreate.
     */
    private lateinit var fragment: StoreFragment
    /**
     * Last category passed to onScrolled, so the next home categories are started only when the
     * scrolled category changes.
     */
    private var categoryScrollOld: Category? = null
    /**
     * Subset of listenersForAllCategories whose categories went through initProductsInCategory;
     * requestUpdateProducts only walks this list.
     */
    private val listeners = ArrayList<ProductsInCategoryListener>()
    /**
     * Holds at most one listener per category id, because
     * registerProductsRequestListenerIfRequired looks up an existing entry before it adds one.
     */
    private val listenersForAllCategories = ArrayList<ProductsInCategoryListener>()
    /**
     * Products of the top-selling category, paged further by onScrolledToBottom; cleared in
     * isRequestDied when that request is dropped.
     */
    private var topSellingProducts: ProductsInStore? = null
    private var timer: Timer? = null
    private lateinit var flashSaleFeature: FlashSaleFeature
    /**
     * Set only on a fresh launch with the from24hFlashSalePush extra, and consumed by updateView
     * the first time the flash-sale banner is visible.
     */
    private var isShowFlashSaleDialogRequired = false
    /**
     * Records a scroll that was asked for while content was hidden, so updateView can perform it
     * once categories and drop data are both present.
     */
    private var isScrollToInviteFriendsCategoryRequired = false
    private lateinit var subscriptionPlans: SubscriptionPlans
    /**
     * Delay in milliseconds before the next weekly-drop re-request after a deadline passes. tick
     * resets it to 0 while no deadline has passed, and each onCounterFinished adds 2000.
     */
    private var delayRequestWeeklyDropAfterCounterFinished = 0
    private lateinit var spinAndWinFeature: SpinAndWinSmallWheelFeature

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = super.fragment as StoreFragment
        subscriptionPlans = App.injector.subscriptions.subscriptionPlans

        // Remove cached listeners
        if (categories.allHomeCategories != null)
            for (category in categories.allHomeCategories!!)
                categories.getProductsInCategory(category.id).removeCachedListeners(ProductsInCategoryListener::class.java)

        flashSaleFeature = FlashSaleFeature(this)

        spinAndWinFeature = SpinAndWinSmallWheelFeature(
            this,
            Analytics.SpinAndWinSource.Home,
            object : SpinAndWinSmallWheelFeature.Listener {
                override fun showSpinAndWinDialog(forceShow: Boolean, showCount: Int, showDelay: Int, source: Analytics.SpinAndWinSource) {
                    presenter.showSpinAndWinDialog(forceShow, showCount, showDelay, source)
                }

                override fun moveToBuy2Items() {
                    presenter.moveToBuy2Items()
                }
            }
        )
        requestMinimumContentIfRequired()
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)
        // The null check keeps a recreated activity from showing the flash-sale dialog again.
        if (savedInstanceState == null && intent.getBooleanExtra("from24hFlashSalePush", false))
            isShowFlashSaleDialogRequired = true

        spinAndWinFeature.onViewCreationFinished(fragment.viewSpinAndWinWheel, fragment.viewSpinAndWinCheckout)
    }

    override fun onStart() {
        super.onStart()
        weeklyDropProducts.requestWeeklyDropProducts()
    }

    override fun onResume() {
        super.onResume()
        if (isFlashSaleBannerVisible)
            // The double !! is only reached when isFlashSaleBannerVisible is true, which already
            // required a non-null flashSale.
            analytics.flashSale24HoursBannerShown(weeklyDropProducts.data!!.flashSale!!.isActivated)
    }

    override fun onStop() {
        super.onStop()
        // Stops the countdown and any pending delayed re-request, so no drop request fires while
        // the screen is stopped; onStart requests fresh data instead.
        cancelTimer()
        abortRequestWeeklyDropProductsRunnable()
    }

    /**
     * A single instance is kept so the same Runnable can be removed from the main thread before it
     * is posted again.
     */
    private val requestWeeklyDropProductsRunnable = Runnable { weeklyDropProducts.requestWeeklyDropProducts() }

    private fun updateTimer() {
        // Any earlier timer is cancelled first, so repeated updateView calls leave at most one
        // timer in this field.
        cancelTimer()

        if (weeklyDropProducts.data != null) {
            timer = Timer()
            timer!!.schedule({ tick() }, 1000)
        }
    }

    /**
     * Computes the time left until the next product, the weekly drop expiry and the flash-sale
     * expiry. For example, an expiredTime of 10 000 ms against a current time of 10 500 ms gives
     * -500, which counts as passed.
     */
    private fun tick() {
        if (weeklyDropProducts.data != null) {
            val currentTimeMs = CommonUtils.getCurrentTimeMillis()
            val nextProductTimeMs = weeklyDropProducts.nextProductPublishedTime!!.timeInMillis - currentTimeMs
            val newDropTimeMs = weeklyDropProducts.data!!.products.weeklyProduct0!!.expiredTime!!.timeInMillis - currentTimeMs
            val flashSaleExpired = weeklyDropProducts.data!!.flashSale != null && weeklyDropProducts.data!!.flashSale!!.expiredTime.timeInMillis - currentTimeMs < 0
            // Any passed deadline triggers a refresh and stops the timer. Otherwise the back-off
            // delay is reset, because the data is current again.
            if (nextProductTimeMs < 0 || newDropTimeMs < 0 || flashSaleExpired) {
                if (flashSaleExpired)
                    flashSaleFeature.dismissDialog()

                onCounterFinished()
                cancelTimer()
            } else
                delayRequestWeeklyDropAfterCounterFinished = 0

            // Checked again because onCounterFinished may have just cleared the data.
            if (weeklyDropProducts.data != null) {
                fragment.updateDropsCounter()

                if (weeklyDropProducts.data!!.flashSale != null) {
                    fragment.updateFlashSaleBannerCounter(weeklyDropProducts.data!!.flashSale!!.expiredTime)
                    flashSaleFeature.updateCounter()
                }
                weeklyDropProducts.data!!.bundleOffer?.let { bundleOffer -> fragment.updateSubscriptionBundleBannerCounter(bundleOffer.expiredTime) }
            }
        }
    }

    /**
     * The first call after valid data does a full reset. Later calls only post a delayed
     * re-request. Example: the first expiry runs the reset and sets the delay to 2000; if the new
     * data is still expired, the next call posts the request after 2000 ms and raises the delay to
     * 4000.
     */
    private fun onCounterFinished() {
        if (delayRequestWeeklyDropAfterCounterFinished == 0) {
            weeklyDropProducts.abort()

            weeklyDropProducts.clearData()
            // This presenter's listener is detached while other listeners are told the data was
            // cleared, then reattached so the new response reaches it.
            weeklyDropProducts.removeListener(getWeeklyDropProductsListener(), false)
            weeklyDropProducts.notifyListeners()
            weeklyDropProducts.addListener(getWeeklyDropProductsListener())

            weeklyDropProducts.requestWeeklyDropProducts()

            // Product lists and the checkout cart are also cleared and reloaded, since they can
            // depend on the drop that just ended.
            categories.clearProductsAndNotify()
            requestUpdateProducts()

            App.injector.cart.cartContentForCheckout.clearAndRequestCart()
        } else {
            abortRequestWeeklyDropProductsRunnable()
            CommonUtils.postToMainThread(requestWeeklyDropProductsRunnable, delayRequestWeeklyDropAfterCounterFinished)
        }
        delayRequestWeeklyDropAfterCounterFinished += 2000
    }

    private fun abortRequestWeeklyDropProductsRunnable() {
        CommonUtils.removeCallbacksOnMainThread(requestWeeklyDropProductsRunnable)
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Also counts the flash-sale feature's own progress indicator.
     */
    override fun isProgressDialogSmallVisible(): Boolean =
        super.isProgressDialogSmallVisible() || flashSaleFeature.isProgressVisible()

    override fun onProductClicked(product: ProductInStore, category: Category, imageView: ImageView) {
        presenter.moveToProduct(
            product,
            imageView,
            category.id,
            category.nameClean,
            WebClient.OrderOrSubscriptionSource.Store,
            weeklyDropProducts.data!!.isNewUser,
            false,
        )
    }

    override fun onProductClicked(product: WeeklyDropProduct, imageView: ImageView) {
        presenter.moveToProduct(
            product.toProductInStore(),
            imageView,
            null,
            null,
            if (product.hasSubtotalPrice()) WebClient.OrderOrSubscriptionSource.StoreWeeklyDrop else WebClient.OrderOrSubscriptionSource.StoreDailyDrop,
            weeklyDropProducts.data!!.isNewUser,
            false,
        )
    }

    override fun updateContentVisibility() {
        super.updateContentVisibility()
        // The subscription banner and the free-shipping banner depend on opposite values of the
        // free-shipping and 14.99 test conditions. Both are hidden while the flash-sale, bundle or
        // lifestyle banner is shown.
        fragment.setSubscriptionBannerVisibility((!config.isStoreFreeShippingEnabled || abTest.isCartPrice14_99Active) && isSubscriptionBannerVisible && !isFlashSaleBannerVisible && !isSubscriptionBundleBannerVisible && !config.isLifestyleEnabled)
        fragment.setFreeShippingBannerVisibility(config.isStoreFreeShippingEnabled && !abTest.isCartPrice14_99Active && isContentVisible && !isFlashSaleBannerVisible && !isSubscriptionBundleBannerVisible && !config.isLifestyleEnabled)
        fragment.setFlashSaleBannerVisibility(isFlashSaleBannerVisible)
        if (isFlashSaleBannerVisible)
            fragment.setFlashSaleBannerActivated(weeklyDropProducts.data!!.flashSale!!.isActivated)
        fragment.setSubscriptionBundleBannerVisibility(isSubscriptionBundleBannerVisible)
        fragment.setLifestyleBannerVisibility(config.isLifestyleEnabled)
    }

    /**
     * Both !! assume subscription plans have been loaded. The premiumFull check matches the guard
     * in the banner click handlers.
     */
    private val isSubscriptionBannerVisible: Boolean
        get() = isContentVisible && !subscriptionPlans.subscription!!.isSubscribed() && subscriptionPlans.subscription!!.plans.premiumFull != null

    private val isFlashSaleBannerVisible: Boolean
        get() = isContentVisible && weeklyDropProducts.data!!.flashSale != null

    private val isSubscriptionBundleBannerVisible: Boolean
        get() = isContentVisible && weeklyDropProducts.data!!.bundleOffer != null

    override fun updateView() {
        // The fragment is updated only when both categories and drop data exist, because update
        // needs every special category and the drop products.
        if (categories.categories != null && weeklyDropProducts.data != null) {
            fragment.update(categories.sync, categories.homeCategories!!, categories.weeklyDealsCategory!!, categories.newArrivalsCategory!!, categories.topSellingCategory!!, weeklyDropProducts.data!!.products, isSubscriptionBannerVisible)
            if (isScrollToInviteFriendsCategoryRequired) {
                isScrollToInviteFriendsCategoryRequired = false
                scrollToInviteFriendsCategory()
            }
        }
        if (isFlashSaleBannerVisible && isShowFlashSaleDialogRequired) {
            flashSaleFeature.showDialog()
            isShowFlashSaleDialogRequired = false
        }
        if (isSubscriptionBundleBannerVisible)
            fragment.setSubscriptionBundleBannerPrice(weeklyDropProducts.data!!.bundleOffer!!.bundle.price, App.injector.currency)
        // Restarts the countdown after every redraw, so new deadlines take effect at once.
        updateTimer()
    }

    override fun updateWeeklyDropProducts() {
        super.updateWeeklyDropProducts()

        // Opens the payment-failed screen at most once per hour, measured from the time stored in
        // the preference.
        if (weeklyDropProducts.data != null && weeklyDropProducts.data!!.unpaidSubscription != null && CommonUtils.getCurrentTimeMillis() - SubscriptionCardPaymentFailedPresenter.subscriptionCardPaymentFailedLastShownTimePreference.get() > DateUtils.HOUR_IN_MILLIS) {
            val intent = Intent(context, SubscriptionCardPaymentFailedActivity::class.java)
                .putExtra("subscriptionId", weeklyDropProducts.data!!.unpaidSubscription!!.subscriptionId)
                .putExtra("paymentMethod", weeklyDropProducts.data!!.unpaidSubscription!!.paymentMethod)
                .putExtra("showInfoDialog", true)
                .putExtra("fromMain", this.intent.getBooleanExtra("fromMain", false))

            startActivity(intent)
            // Detaches from the weekly-drop request before finishing, so no further updates reach
            // this closing screen.
            removeRequestsListeners(false, weeklyDropProducts)
            activity.finish()
            App.injector.analytics.startCardAdded(Analytics.CardAddedSource.Home)
        }
    }

    override fun updateCategories() {
        if (categories.categories != null) {
            // Caches the top-selling products and makes sure every home category has exactly one
            // registered listener.
            topSellingProducts = categories.getProductsInCategory(categories.topSellingCategory!!.id)
            for (category in categories.allHomeCategories!!)
                registerProductsRequestListenerIfRequired(category)
        }
    }

    override fun updateIsProductsInCart() {
        super.updateIsProductsInCart()
        fragment.updateIsProductsInCart()
    }

    /**
     * When a product request no longer belongs to any category, its listener is removed from both
     * lists, scanning from the end and stopping at the first match.
     */
    override fun isRequestDied(request: RequestBase): Boolean {
        if (request is ProductsInStore && !categories.isProductsInCategoryExists(request)) {
            var i = listenersForAllCategories.size - 1
            while (i >= 0) {
                if (listenersForAllCategories[i].products == request) {
                    listeners.remove(listenersForAllCategories[i])
                    listenersForAllCategories.removeAt(i)
                    break
                }
                i--
            }
            if (topSellingProducts == request)
                topSellingProducts = null
        }

        return super.isRequestDied(request)
    }

    override fun getProductsInCategory(category: Category): ProductsInStore =
        categories.getProductsInCategory(category.id)

    /**
     * Returns null for categories outside the home set. For home categories it starts loading and
     * adds the listener to the re-request list once.
     */
    override fun initProductsInCategory(category: Category): ProductsInStore? {
        var products: ProductsInStore? = null
        if (categories.isHomeCategoriesContainsCategory(category)) {
            products = categories.getProductsInCategory(category.id)
            products.startIfRequired(category.id)
            val listener = registerProductsRequestListenerIfRequired(category)
            if (!listeners.contains(listener))
                listeners.add(listener)
        }
        return products
    }

    /**
     * Looks for an existing listener by category id before creating one, so a category is never
     * registered twice with the same products request.
     */
    private fun registerProductsRequestListenerIfRequired(category: Category): ProductsInCategoryListener {
        var listener: ProductsInCategoryListener? = null
        for (listenerLoop in listenersForAllCategories) {
            if (listenerLoop.categoryId == category.id) {
                listener = listenerLoop
                break
            }
        }
        if (listener == null) {
            val products = categories.getProductsInCategory(category.id)
            listener = ProductsInCategoryListener(category.id, products)
            listenersForAllCategories.add(listener)
            registerRequestListener(products, listener)
        }
        return listener
    }

    override fun onScrolled(category: Category?) {
        // Ignores null, repeated and non-home categories, so scrolling within one category does
        // not start the next categories again.
        if (category != null && category != categoryScrollOld && categories.isHomeCategoriesContainsCategory(category)) {
            categories.startNextHomeCategoriesIfRequired(category)
            categoryScrollOld = category
        }
    }

    override fun onScrolledToBottom() {
        topSellingProducts?.requestNextPageIfPossible()
    }

    override fun requestMinimumContentIfRequired() {
        super.requestMinimumContentIfRequired()
        requestUpdateProducts()
    }

    /**
     * Only initialised categories with no loaded products yet are asked for a page, so a reload
     * after a reset does not fetch extra pages for loaded lists.
     */
    private fun requestUpdateProducts() {
        for (listener in listeners)
            if (listener.products.products == null)
                listener.products.requestNextPageIfPossible()
    }

    override fun onSubscriptionBannerClicked() {
        if (subscriptionPlans.subscription!!.plans.premiumFull != null)
            // The cast to Parcelable selects the Parcelable overload of putExtra for the source
            // value.
            presenter.startActivityForResult(Intent(context, SubscriptionActivity::class.java).putExtra("source", WebClient.OrderOrSubscriptionSource.HomeSubscriptionBanner as Parcelable), Requests.REQUEST_SUBSCRIPTION)
    }

    override fun onSubscriptionBannerClickedFromAdapter() {
        if (subscriptionPlans.subscription!!.plans.premiumFull != null)
            presenter.startActivityForResult(Intent(context, SubscriptionActivity::class.java).putExtra("source", WebClient.OrderOrSubscriptionSource.SubscriptionBannerInList as Parcelable), Requests.REQUEST_SUBSCRIPTION)
    }

    override fun onFlashSaleBannerClicked() {
        flashSaleFeature.showDialog()
        analytics.flashSale24HoursBannerClicked(weeklyDropProducts.data!!.flashSale!!.isActivated)
    }

    override fun onSubscriptionBundleBannerClicked() {
        presenter.onSubscriptionBundleBannerClicked()
    }

    override fun onLifestyleBannerClicked() {
        presenter.onLifestyleClicked(false)
    }

    override fun checkClick(): Boolean =
        super.checkClick() || activity.findFragmentByTagInCurrentStackNullable("product") != null

    fun resetScrolling() {
        fragment.resetScrolling()
    }

    override fun scrollToInviteFriendsCategory() {
        // When content is hidden, the scroll is deferred through the flag and run later by
        // updateView.
        if (isContentVisible)
            fragment.scrollToCategory(config.inviteFriends.scrollCategoryId)
        else
            isScrollToInviteFriendsCategoryRequired = true
    }

    override fun isInAppViewVisible(): Boolean =
        true

    override fun onBackPressed(): Boolean = true

    companion object

    /**
     * Inner class so callbacks can reach the fragment. categoryId is the key used to find the
     * listener and products is the request it watches.
     */
    private inner class ProductsInCategoryListener(val categoryId: Long, val products: ProductsInStore) : RequestBase.Listener {
        override fun onStateUpdated() {
            fragment.updateCategoryProducts(categoryId, products)
        }

        override fun onError(error: RequestError) {
            // The retry requests this category's next page and also re-runs the minimum-content
            // requests for the whole screen.
            fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                products.requestNextPageIfPossible()
                requestMinimumContentIfRequired()
            }
        }
    }
}
