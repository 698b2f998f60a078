/*
 * Drives the cart screen by reading the inherited cartContentForCheckout and pushing its item
 * groups, subtotal, and the subscription-on-order and flash-sale discount rows into CartFragment.
 * Add and remove clicks send cart requests and update the fragment, subtotal and cart badge right
 * away, without waiting for a reply. A weekly-deals product list loads as the editors' choice
 * strip and is tracked through editorsChoiceProductsListener. The opt-in for subscription-on-order
 * is a persisted boolean held in the companion object and shared with other code. fragment is
 * assigned in onCreate, so every callback that touches it must run after that.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.os.Bundle
import android.widget.ImageView
import kotlinx.coroutines.Job
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.BaseStorePresenter
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class CartPresenter : BaseStorePresenter(), CartPresenterInterface {
    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    private lateinit var fragment: CartFragment
    /**
     * Stays null until updateCategories finds loaded categories, and is reset to null by
     * isRequestDied when its request dies.
     */
    private var editorsChoiceProducts: ProductsInStore? = null
    /**
     * Registered in updateCategories. Errors offer a retry that re-enters
     * requestMinimumContentIfRequired, which also asks for the first page of this list.
     */
    private val editorsChoiceProductsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updateEditorsChoiceProducts()
        }

        override fun onError(error: RequestError) {
            fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestMinimumContentIfRequired() }
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragment = getFragment() as CartFragment
    }

    override fun isContentVisible(): Boolean {
        // Content counts as visible only once cart data has arrived, on top of the base
        // conditions.
        return super.isContentVisible() && cartContentForCheckout.data != null
    }

    override fun isProgressVisible(): Boolean {
        // && binds tighter than ||, so the spinner shows when the base class says so, or when no
        // cart data exists yet and a request is in flight.
        return super.isProgressVisible() || cartContentForCheckout.data == null && cartContentForCheckout.isUpdating
    }

    override fun onViewAttached() {
        super.onViewAttached()

        setTitle(R.string.cart_title)
    }

    override fun onViewDetached() {
        super.onViewDetached()

        // Cancels a pending deferred update so it cannot run after detach, then forces the
        // elevation back on.
        updateBottomNavigationBarElevationJob?.cancel()
        updateBottomNavigationBarElevationJob = null
        (activity as MainActivity).updateBottomNavigationBarElevation(true)
    }

    override fun onStart() {
        super.onStart()

        // Redraws the strip from whatever list is cached before the cart content request starts.
        updateEditorsChoiceProducts()

        cartContentForCheckout.requestCartContent()
    }

    override fun updateContentVisibility() {
        super.updateContentVisibility()

        updateBottomNavigationBarElevation()
    }

    private var updateBottomNavigationBarElevationJob: Job? = null
    private var firstUpdateBottomNavigationBarElevation = true

    /**
     * Elevation is needed when content is hidden, the cart is empty, or a "product" fragment is on
     * the current stack. Only the first removal is deferred. If the first call has a visible
     * non-empty cart, the job waits 50 ms, and a second call inside that window restarts it. Once
     * it runs, later calls apply at once.
     */
    fun updateBottomNavigationBarElevation() {
        val hasElevation = !isContentVisible() || isCartEmptyVisible || activity.findFragmentByTagInCurrentStackNullable("product") != null
        if (hasElevation || !firstUpdateBottomNavigationBarElevation) {
            (activity as MainActivity).updateBottomNavigationBarElevation(hasElevation)
        } else {
            // The first removal of the elevation is deferred by 50 ms and the state is re-evaluated then
            updateBottomNavigationBarElevationJob?.cancel()
            updateBottomNavigationBarElevationJob = CommonUtils.launchDelayed(50L) {
                (activity as MainActivity).updateBottomNavigationBarElevation(!isContentVisible() || isCartEmptyVisible || activity.findFragmentByTagInCurrentStackNullable("product") != null)
                // The job clears its own reference and the first-call flag so later removals skip
                // the delay.
                updateBottomNavigationBarElevationJob = null
                firstUpdateBottomNavigationBarElevation = false
            }
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The strip's spinner shows while the list is null or has no products.
        fragment.setEditorsChoiceProgressVisibility(editorsChoiceProducts?.products.isNullOrEmpty())
    }

    private fun isSubscriptionOnOrderVisible(): Boolean {
        // All four must hold: the A/B flag is on, there is no active subscription, a trial plan
        // exists, and loaded cart data has a premium discount that ShopUtils does not treat as
        // zero or null. With no cart data the result is false.
        return App.injector.abTest.isSubscriptionOnOrderActive && activeSubscription == null && subscriptionPremiumTrial != null && (cartContentForCheckout.data?.let { !ShopUtils.isPriceZeroOrNull(it.premiumDiscount) } ?: false)
    }

    /**
     * Dereferences cart data with !!, so it is called only inside blocks where data is non-null.
     */
    private fun isFlashSaleDiscountExist()= !ShopUtils.isPriceZeroOrNull(cartContentForCheckout.data!!.flashSaleDiscount)

    override fun updateCart() {
        cartContentForCheckout.data?.let {
            fragment.update(it.itemsGroupsValues)

            updateSubtotalPrice()

            // Row visibility is set first; the checkbox, title, description and discount below are
            // filled only while the row is visible.
            fragment.setSubscriptionOnOrderAndFlashSaleDiscountVisibility(isSubscriptionOnOrderVisible(), isSubscriptionOnOrderSelected, isFlashSaleDiscountExist())
            if (isSubscriptionOnOrderVisible()) {
                fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(isSubscriptionOnOrderSelected)

                // The title is set only under the aggressive-subscription test, while the
                // description and discount are always set.
                if (abTest.isAgressiveSubscriptionActive) {
                    fragment.setSubscriptionOnOrderTitle(it.premiumDiscount!!, App.injector.currency)
                }
                fragment.setSubscriptionOnOrderDescription(it.premiumDiscount!!, App.injector.currency)
                fragment.setSubscriptionOnOrderDiscount(it.premiumDiscount, App.injector.currency)
            }

            if (isFlashSaleDiscountExist()) {
                fragment.setFlashSaleDiscount(it.flashSaleDiscount!!, App.injector.currency)
            }
        }

        // Runs even without data; isCartEmptyVisible is then false, so the empty state stays
        // hidden.
        updateCartEmptyVisibility()
    }

    private fun updateSubtotalPrice() {
        cartContentForCheckout.data?.let {
            // The premium discount is subtracted when selected, and the flash-sale discount when
            // present. For example, a subtotal of 50 with a selected discount of 5 and a
            // flash-sale discount of 3 shows 42.
            fragment.setSubtotalPrice(
                it.subtotalPrice.subtract(if (isSubscriptionOnOrderSelected) it.premiumDiscount!! else ShopUtils.ZERO_PRICE).subtract(if (isFlashSaleDiscountExist()) it.flashSaleDiscount!! else ShopUtils.ZERO_PRICE),
                App.injector.currency)
        }
    }

    private fun updateCartEmptyVisibility() {
        fragment.setCartEmptyVisibility(isCartEmptyVisible)
    }

    /**
     * True only when data is loaded and reports no items; null data gives false.
     */
    private val isCartEmptyVisible: Boolean
        get() = cartContentForCheckout.data?.isItemsEmpty == true

    override fun onCartItemAddClicked(item: CartContentForCheckoutResponse.ItemsGroup) {
        // The fragment, subtotal and badge are updated right after the request is issued, from the
        // cart data held at this moment.
        App.injector.cart.createCartItemAddRequest(item.productId, item.productModificationId, item.category?.id, false).requestCartItemAdd()
        fragment.addItem(item.productId)
        updateSubtotalPrice()
        presenter.updateCartBadgeFeature()

        // "cart" stands in as the category name when the item has no category.
        analytics.cartProductAddClicked(Analytics.Source.Cart, null, item.product, item.category?.name ?: "cart", currency = App.injector.currency)
    }

    override fun onCartItemRemoveClicked(item: CartContentForCheckoutResponse.ItemsGroup) {
        App.injector.cart.createCartItemRemoveRequest(item, false, false).requestItemRemove()
        fragment.removeItem(item.productId)
        updateSubtotalPrice()
        updateCartEmptyVisibility()
        presenter.updateCartBadgeFeature()

        analytics.cartProductRemoveClicked(item.product, item.category?.name ?: "cart", App.injector.currency)
    }

    override fun onCartItemRemoveAllClicked(item: CartContentForCheckoutResponse.ItemsGroup) {
        // Differs from a single removal by passing true and 700L to the request factory, and the
        // fragment drops the whole group.
        App.injector.cart.createCartItemRemoveRequest(item, true, false, 700L).requestItemRemove()
        fragment.removeItemAll(item.productId)
        updateSubtotalPrice()
        updateCartEmptyVisibility()
        presenter.updateCartBadgeFeature()

        // Logs one remove-all event, then one remove event per item in the group.
        analytics.cartProductRemoveAllClicked()
        item.items.forEach {
            analytics.cartProductRemoveClicked(it.product, it.category?.name ?: "cart", App.injector.currency)
        }
    }

    override fun updateCategories() {
        if (categories.categories != null) {
            // The weekly-deals category feeds the editors' choice strip. The list is started if
            // needed, then the listener is attached, then the strip is redrawn with its current
            // content.
            editorsChoiceProducts = categories.getProductsInCategory(categories.weeklyDealsCategory!!.id)
            editorsChoiceProducts!!.startIfRequired(categories.weeklyDealsCategory!!.id)
            registerRequestListener(editorsChoiceProducts!!, editorsChoiceProductsListener)
            updateEditorsChoiceProducts()
        }
    }

    override fun isRequestDied(request: RequestBase): Boolean {
        val result = super.isRequestDied(request)

        // Drops the reference to a dead editors' choice request so the next updateCategories
        // fetches a fresh one.
        if (result && editorsChoiceProducts == request) {
            editorsChoiceProducts = null
        }

        return result
    }

    private fun updateEditorsChoiceProducts() {
        fragment.updateEditorsChoice(editorsChoiceProducts)
    }

    override val editorsChoiceProductsCategory: Category
        get() = categories.weeklyDealsCategory!!

    override fun requestMinimumContentIfRequired() {
        super.requestMinimumContentIfRequired()

        // Asks for the first page only while no products are loaded, so the call does not page
        // further once content exists.
        editorsChoiceProducts?.let {
            if (it.products == null) {
                it.requestNextPageIfPossible()
            }
        }
    }

    override fun getHasOptionsMenu() = false

    override fun updateIsProductsInCart() {
        super.updateIsProductsInCart()

        fragment.updateIsProductsInCart()
    }

    override val isCartContentForCheckoutSnackbarEnabled = true

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onNextClicked() {
        analytics.cartNextClicked()

        // When the discount row is offered but not taken, the dialog interrupts the next step;
        // otherwise the flow moves to the delivery address.
        if (isSubscriptionOnOrderVisible() && !isSubscriptionOnOrderSelected) {
            fragment.showGetDiscountDialog(cartContentForCheckout.data!!.premiumDiscount!!, App.injector.currency)
            analytics.subscriptionOnOrderCartDialogShown()
        } else {
            presenter.moveToDeliveryAddress()
        }
    }

    override fun onContinueShoppingClicked() {
        presenter.onHomeClicked(false)
    }

    override fun onProductClicked(product: ProductInStore, category: Category, imageView: ImageView) {
        // Reads weeklyDropProducts.data with !!, so that data must be loaded before a product is
        // clicked.
        presenter.moveToProduct(product, imageView, category.id, category.nameClean, WebClient.OrderOrSubscriptionSource.Store, weeklyDropProducts.data!!.isNewUser, false)
    }

    override fun onGetDiscountClicked(fromAddPremiumMembership: Boolean) {
        // Called with true from onAddPremiumMembershipClicked, which skips the get-discount
        // analytics event.
        if (!fromAddPremiumMembership) {
            analytics.subscriptionOnOrderCartGetDiscountClicked()
        }

        // Checks the box, then runs the same handler as a manual toggle, so the preference and
        // cart request follow the checkbox.
        fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(true)
        onSubscriptionOnOrderAddPremiumMembershipCheckedChanged()
    }

    override fun onLoseDiscountClicked() {
        analytics.subscriptionOnOrderCartLoseDiscountClicked()

        presenter.moveToDeliveryAddress()
    }

    override fun onSubscriptionOnOrderAddPremiumMembershipCheckedChanged() {
        // Acts only when the checkbox differs from the stored value, so repeated calls with the
        // same state do nothing. Otherwise it stores the new value and re-requests cart content
        // with it.
        if (isSubscriptionOnOrderSelected != fragment.isSubscriptionOnOrderAddPremiumMembershipChecked()) {
            CheckoutPresenter.setSubscriptionOnOrderVisibility(null)

            isSubscriptionOnOrderSelected = fragment.isSubscriptionOnOrderAddPremiumMembershipChecked()
            cartContentForCheckout.requestCartContent(null, isSubscriptionOnOrderSelected)

            fragment.setSubscriptionOnOrderDiscountVisibility(isSubscriptionOnOrderSelected)

            if (isSubscriptionOnOrderSelected) {
                analytics.subscriptionOnOrderCartAddPremiumMembershipChecked()
            }
        }
    }

    override fun onSubscriptionOnOrderInfoClicked() {
        // Trial price, currency and delivery discount come from the trial plan, all forced with
        // !!. The last flag tells the dialog whether the user has not yet opted in.
        CartFragment.showSubscriptionOnOrderInfoDialog(activity, cartContentForCheckout.data!!.premiumDiscount!!,
                subscriptionPremiumTrial!!.priceFull!!, App.injector.config.geo.getCurrencyByCode(subscriptionPremiumTrial!!.currencyCode)!!,
                subscriptionPremiumTrial!!.deliveryDiscountPercent!!, cartContentForCheckout.data!!.premiumDiscount!!, App.injector.currency, !isSubscriptionOnOrderSelected, this)
        analytics.subscriptionOnOrderCartInfoDialogShown()
    }

    override fun onAddPremiumMembershipClicked() {
        onGetDiscountClicked(true)
    }

    fun smoothResetScrolling() {
        fragment.smoothResetScrolling()
    }

    companion object {
        /**
         * Read once, when the companion object is initialised.
         */
        val subscriptionPlans = App.injector.subscriptions.subscriptionPlans

        val activeSubscription: PremiumSubscription?
            get() = subscriptionPlans.subscription?.let {
                if (it.isSubscribed()) {
                    it.subscription!!.anyPremium
                } else {
                    null
                }
            }

        private val subscriptionPremiumTrial: PremiumSubscription?
            get() = if (App.injector.abTest.isSixMonthCartSubscriptionActive) subscriptionPlans.subscription?.plans?.premiumHalfAnnualTrial else subscriptionPlans.subscription?.plans?.premiumMonthTrial

        /**
         * Persisted under "isSubscriptionOnOrderSelected", defaulting to false.
         */
        private val isSubscriptionOnOrderSelectedPreference = App.injector.getBooleanPreference("isSubscriptionOnOrderSelected", false)

        var isSubscriptionOnOrderSelected: Boolean
            get() {
                // Reads false while the A/B test is off, whatever is stored, but the setter always
                // writes the raw value.
                return App.injector.abTest.isSubscriptionOnOrderActive && isSubscriptionOnOrderSelectedPreference.get()
            }
            set(value) {
                isSubscriptionOnOrderSelectedPreference.set(value)
            }

        /**
         * Writes the preference through the given transaction instead of setting it directly.
         */
        fun putIsSubscriptionOnOrderSelectedInTransaction(transaction: TransactionInterface, value: Boolean) {
            transaction.put(isSubscriptionOnOrderSelectedPreference, value)
        }
    }
}
