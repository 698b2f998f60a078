/*
 * Drives a discounted buy-from-one-category screen tied to a spin-and-win countdown.
 * updateWeeklyDropProducts reads the spin-and-win data, stores the category and discount, and
 * calls startIfRequired, which loads that category's products; productsListener then pushes each
 * page to the fragment. Each updateContentVisibility cancels and reschedules the countdown timer,
 * whose tick updates the counter and re-requests the weekly drop once the target time passes. Cart
 * changes refresh the subtotal and the number of items still needed. onStop cancels the timer and
 * any queued weekly-drop request.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import android.os.Bundle
import android.widget.ImageView
import kotlin.math.max
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.BaseStorePresenter
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.features.spin_and_win.view.Buy2ItemsFragment
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

@Suppress("UNUSED")
class Buy2ItemsPresenter : BaseStorePresenter(), Buy2ItemsPresenterInterface
{
	override val isCartContentForCheckoutSnackbarEnabled = true
	override fun getHasOptionsMenu() = false

	private lateinit var fragment: Buy2ItemsFragment

	private var categoryId: Long? = null
	private var discountInDollars = 0
	private var timer: Timer? = null
	// Milliseconds to wait before the next re-request after expiry; 0 means request at once.
	private var delayRequestWeeklyDropAfterCounterFinished = 0
	// Set only in startIfRequired once categoryId is known, so reads elsewhere are guarded by a
	// categoryId check.
	private lateinit var products: ProductsInStore


	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		fragment = super.fragment as Buy2ItemsFragment
	}

	// The categoryId check comes before products so the lateinit field is not read before
	// startIfRequired has set it.
	override fun isContentVisible() =
		weeklyDropProducts.data?.spinAndWin?.let {it.tenMinutesTimerExpired != null || it.fourHoursTimerExpired != null} == true &&
			categoryId != null && products.products != null && cartContentForCheckout.data != null

	// Adds progress only while the first page of the category is loading; later page loads do not
	// show it.
	override fun isProgressVisible() =
		super.isProgressVisible() || categoryId != null && products.products == null && products.isUpdating

	override fun onViewAttached()
	{
		super.onViewAttached()

		// Hides the main app bars in the store, or adjusts system UI inside WeeklyDropActivity.
		if (isStore)
		{
			(activity as MainActivity).updateAppBarVisibility(false)
			(activity as MainActivity).updateBottomNavigationBarVisibility(false)
		}
		else
		{
			activity.setSystemUi(true, true)

			if (abTest.isStorePaywallActive) (activity as WeeklyDropActivity).updateBottomNavigationBarVisibility(false)
		}
	}

	override fun onStart()
	{
		super.onStart()

		startIfRequired()
	}

	override fun onStop()
	{
		super.onStop()

		cancelTimer()
		abortRequestWeeklyDropProductsRunnable()
	}

	override fun updateContentVisibility()
	{
		super.updateContentVisibility()
		// Stops here so a fragment being removed gets no timer or UI updates.
		if (fragment.isRemoving) return

		updateTimer()

		if (isContentVisible())
		{
			val images = getImages()
			// Items still needed = max(0, target - matching cart items); with a target of 2 and 1
			// item that is 1, and with 3 items it is 0, not -1.
			fragment.setCartItemsCount(images, max(0, (if (abTest.isSpinAndWinOnlyOneItemActive) 1 else 2) - images.size), discountInDollars)
		}

		if (isContentVisible() == false) fragment.hideAllTooltips()
	}

	private fun updateTimer()
	{
		// Cancelling first keeps at most one timer alive across repeated visibility updates.
		cancelTimer()

		if (isContentVisible())
		{
			timer = Timer()
			timer!!.schedule({tick()}, 1000)
		}
	}

	private fun tick()
	{
		if (isContentVisible())
		{
			// The ten-minute expiry takes priority over the four-hour one; the !! calls rely on
			// isContentVisible having confirmed one of them is set.
			val targetTimeInCurrentTimeMillis = weeklyDropProducts.data!!.spinAndWin!!.tenMinutesTimerExpired?.timeInMillis ?:
				weeklyDropProducts.data!!.spinAndWin!!.fourHoursTimerExpired?.timeInMillis!!

			// Past the target, a refresh is requested and the timer stopped; before it, the
			// backoff resets, so the next expiry requests immediately.
			if (targetTimeInCurrentTimeMillis - CommonUtils.getCurrentTimeMillis() < 0)
			{
				onCounterFinished()
				cancelTimer()
			}
			else delayRequestWeeklyDropAfterCounterFinished = 0

			fragment.updateCounter(targetTimeInCurrentTimeMillis)
		}
	}

	private fun cancelTimer()
	{
		timer?.cancel()
		timer = null
	}

	/** Re-requests the weekly drop, delaying each repeated request by a further 2 seconds. */
	private fun onCounterFinished()
	{
		// Trace: the first expiry requests at once, the next posts after 2000 ms, the one after
		// that after 4000 ms.
		if (delayRequestWeeklyDropAfterCounterFinished == 0) weeklyDropProducts.requestWeeklyDropProducts() else
		{
			// Removing the pending runnable first keeps at most one delayed request queued.
			abortRequestWeeklyDropProductsRunnable()
			CommonUtils.postToMainThread(requestWeeklyDropProductsRunnable, delayRequestWeeklyDropAfterCounterFinished)
		}
		delayRequestWeeklyDropAfterCounterFinished += 2000
	}

	private fun abortRequestWeeklyDropProductsRunnable() =
		CommonUtils.removeCallbacksOnMainThread(requestWeeklyDropProductsRunnable)

	// A single shared instance lets removeCallbacksOnMainThread match the runnable that was
	// posted.
	private val requestWeeklyDropProductsRunnable = Runnable {weeklyDropProducts.requestWeeklyDropProducts()}

	override fun updateWeeklyDropProducts()
	{
		super.updateWeeklyDropProducts()

		weeklyDropProducts.data?.let {it.spinAndWin.let {
			// Without an active timer the screen closes, deferred until the fragment lifecycle has
			// launched.
			if (it != null && (it.tenMinutesTimerExpired != null || it.fourHoursTimerExpired != null))
			{
				categoryId = it.categoryId
				// 300 with the ten-minute timer, 200 with the four-hour one; onCartAddClicked
				// repeats this rule.
				discountInDollars = if (it.tenMinutesTimerExpired != null) 300 else 200
				fragment.setCouponDiscount(discountInDollars)
				startIfRequired()
				analytics.buy2ItemsShown(it.tenMinutesTimerExpired != null)
			}
			else fragment.callAfterLifecycleLaunched {presenterCommon.closeBuy2Items()}
		}}
	}

	private fun startIfRequired()
	{
		categoryId?.let {
			products = categories.getProductsInCategory(it)

			// The listener is registered before startIfRequired, so state changes from that start
			// reach updateProducts.
			registerRequestListener(products, productsListener)
			products.startIfRequired(it)

			updateProducts()
		}
	}

	private fun updateProducts()
	{
		// Passes a page size of 50 along with the sync state and current page.
		if (products.products != null) fragment.updateProducts(products.sync, products.currentPage, 50, products.products!!, discountInDollars)
	}

	private val productsListener = object : RequestBase.Listener
	{
		override fun onStateUpdated() = updateProducts()

		override fun onError(error: RequestError)
		{
			// Retry requests the next page and then re-checks minimum content.
			fragment.showErrorSnackBarWithRetryOnNetworkError(error) {view ->
				products.requestNextPageIfPossible()
				requestMinimumContentIfRequired()
			}
		}

		override fun updateProgress() = updateContentAndProgressVisibility()
	}

	override fun updateIsProductsInCart()
	{
		super.updateIsProductsInCart()
		fragment.updateIsProductsInCart()
	}

	override fun requestMinimumContentIfRequired()
	{
		super.requestMinimumContentIfRequired()

		// Requests a page only when nothing is loaded yet.
		if (categoryId != null && products.products == null) products.requestNextPageIfPossible()
	}

	override fun onCartAddClicked(product: ProductInStore)
	{
		// Also passes the discount and how many items from this category are already in the cart.
		onCartAddClicked(product, categoryId!!, "Buy 2 items", weeklyDropProducts.data!!.spinAndWin!!.let {if (it.tenMinutesTimerExpired != null) 300 else 200}, getImages().size)
		updateSubtotalPrice()
	}

	override fun onCartRemoveClicked(product: ProductInStore)
	{
		// The analytics call reads the product's group from the cart content, so the product must
		// already be in the cart.
		analytics.cartProductRemoveClicked(cartContentForCheckout.data!!.getItemsGroupByProductId(product.id)!!.product, "Buy 2 items", App.injector.currency)
		App.injector.cart.createCartItemRemoveRequest(product, true, true).requestItemRemove()
		updateSubtotalPrice()
	}

	override fun updateCart()
	{
		updateSubtotalPrice()
	}

	private fun getImages(): List<String>
	{
		val images = ArrayList<String>()

		// Adds one URL per cart item from this category, so several items of one product each
		// count.
		for (cartItemsGroup in cartContentForCheckout.data!!.itemsGroupsValues) for (item in cartItemsGroup.items) if (item.category?.id == categoryId) images.add(item.product.imageUrl)

		return images
	}

	override fun onCongratsDialogHidden(hidden: Boolean)
	{
		if (hidden) fragment.setCheckoutVisibility(visible = true, animated = true)
	}

	// Subtracts the premium discount when a subscription is selected, and the flash-sale discount
	// when it is non-zero.
	private fun updateSubtotalPrice()
		= cartContentForCheckout.data?.let {fragment.setSubtotalPrice(it.subtotalPrice
			.minus(if (CartPresenter.isSubscriptionOnOrderSelected) it.premiumDiscount!! else ShopUtils.ZERO_PRICE)
			.minus(if (ShopUtils.isPriceZeroOrNull(it.flashSaleDiscount)) ShopUtils.ZERO_PRICE else it.flashSaleDiscount!!), App.injector.currency)}

	override fun onProductClicked(product: ProductInStore, productImageView: ImageView)
		= presenterCommon.moveToProduct(product, productImageView, categoryId, "Buy 2 items", WebClient.OrderOrSubscriptionSource.Buy2Items, weeklyDropProducts.data!!.isNewUser, false, null, discountInDollars, getImages().size)

	override fun onScrolledToBottom()
	{
		products.requestNextPageIfPossible()
	}

	override fun onCheckoutClicked()
	{
		// Reads the first image without a size check and passes the second only if one exists.
		getImages().let {fragment.showConfirmAddressDialog(it[0], if (it.size > 1) it[1] else null)}
		analytics.buy2ItemsCheckoutClicked(weeklyDropProducts.data!!.spinAndWin!!.tenMinutesTimerExpired != null)
	}

	override fun onConfirmAddressDialogHidden() = presenterCommon.moveToDeliveryAddress()

	override fun onCloseClicked() = presenterCommon.closeBuy2Items()

	override fun onBackPressed(): Boolean
	{
		presenterCommon.closeBuy2Items()
		return false
	}

	companion object
}
