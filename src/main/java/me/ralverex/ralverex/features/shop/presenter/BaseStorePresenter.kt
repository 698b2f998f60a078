/*
 * Shared base for store presenters. onCreate takes the shared models from App.injector and
 * registers a listener on each, so that onCreate must run before anything reads the lateinit
 * fields. onStart requests whatever content is still missing and then runs the update hooks. The
 * listeners re-run the same hooks as the models change. Subclasses fill in the empty hooks
 * updateView, updateCategories and updateCart. Cart additions go through ProductAddToCartFeature.
 * Their analytics source is taken from the concrete presenter type.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import me.ralverex.ralverex.App
import me.ralverex.ralverex.FirebaseMessagingService
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.presenter.CommonPresenterInterface
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.profile.model.Profile
import me.ralverex.ralverex.features.profile.presenter.InviteFriendsOnboardingPresenter
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenter
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.model.Categories
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.CategoryFragment
import me.ralverex.ralverex.features.shop.view.ProductFragment
import me.ralverex.ralverex.features.spin_and_win.presenter.Buy2ItemsPresenter
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinBonusPointsFeature
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.utils.Analytics

abstract class BaseStorePresenter : BaseFragmentPresenter(), BaseStorePresenterInterface {

	/**
	 * Assigned only when isStore, so code that can run outside the store must not read it.
	 */
	lateinit var presenter: MainPresenterInterface
	lateinit var presenterCommon: CommonPresenterInterface
	private lateinit var fragment: BaseFragment
	lateinit var categories: Categories
	lateinit var weeklyDropProducts: WeeklyDropProducts
	lateinit var cartContentForCheckout: CartContentForCheckout
	private lateinit var profile: Profile
	lateinit var productAddToCartFeature: ProductAddToCartFeature

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (isStore) {
			presenter = activityPresenter as MainPresenterInterface
		}
		// Assigned in every mode, unlike presenter.
		presenterCommon = activityPresenter as CommonPresenterInterface
		fragment = getFragment()
		categories = App.injector.categories
		weeklyDropProducts = App.injector.weeklyDropProducts
		cartContentForCheckout = App.injector.cart.cartContentForCheckout
		profile = App.injector.profile

		registerRequestListener(categories, categoriesListener)
		registerRequestListener(weeklyDropProducts, weeklyDropProductsListener)
		registerRequestListener(cartContentForCheckout, cartContentForCheckoutListener)
		registerRequestListener(profile, profileListener)

		// Network errors from adding to the cart are shown on this fragment's snackbar with a
		// retry action. A successful add triggers nothing here.
		productAddToCartFeature = ProductAddToCartFeature(this, object : ProductAddToCartFeature.Listener {
			override fun showErrorSnackBarWithRetryOnNetworkError(error: RequestError,
				retryEnabled: Boolean, onRetryClickListener: View.OnClickListener) {
				fragment.showErrorSnackBarWithRetryOnNetworkError(error, retryEnabled,
					onRetryClickListener)
			}

			override fun onProductAddedToCart() {
			}
		})
	}

	/**
	 * Cart content is not needed, so the content shows once categories and weekly drop data have
	 * both loaded.
	 */
	override fun isContentVisible(): Boolean =
		 categories.categories != null && weeklyDropProducts.data != null

	/**
	 * A spinner is shown only for a model that has no data yet and is updating. For example, with
	 * categories loaded and weekly drop data null but updating, this returns true, while
	 * refreshing already loaded data returns false.
	 */
	open fun isProgressVisible(): Boolean =
		(categories.categories == null && categories.isUpdating()
			|| weeklyDropProducts.data == null && weeklyDropProducts.isUpdating())

	override fun onViewAttached() {
		super.onViewAttached()
		// In store mode the app bar is hidden and the bottom navigation is shown.
		if (isStore) {
			(activity as MainActivity).updateAppBarVisibility(false)
			(activity as MainActivity).updateBottomNavigationBarVisibility(true)
		}
	}

	override fun isToolbarAsActionBarEnabled(): Boolean =
		 true

	override fun getHasOptionsMenu(): Boolean =
		 true

	override fun onCreateOptionsMenu(menu: Menu) {
		super.onCreateOptionsMenu(menu)
		// Authorized users without bonus points never get the new-feature badge
		val isFeature = !ProfilePresenter.isProfileNewFeatureOpened() && (
			!App.injector.isAuthorized
				|| profile.data!!.bonusPoints != 0) && (
			App.injector.config.inviteFriends.isEnabled
				&& (FirebaseMessagingService.isInviteFriendsReferralRegistered()
				|| InviteFriendsOnboardingPresenter.isInviteFriendsRegisterToGetBonusPoints())
				|| App.injector.notificationsPermissionActivateRequest.isActivatedSuccessfully ?: false
				|| SpinAndWinBonusPointsFeature.spinAndWinBonusPointsExists)
		// Because && binds tighter than ||, inviteFriends.isEnabled gates only the referral and
		// onboarding checks, and a notification activation or spin-and-win points alone can set
		// the badge. The item id reuses the string resource id, which onOptionsItemSelected
		// matches.
		menu.add(0, R.string.bottom_navigation_profile, 0, R.string.bottom_navigation_profile)
			.setIcon(if (isFeature) R.drawable.toolbar_profile_new_feature else R.drawable.toolbar_profile)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.string.bottom_navigation_profile) {
			presenter.onProfileClicked()
		}
		// The base result is returned even when the profile click was handled.
		return super.onOptionsItemSelected(item)
	}

	override fun onStart() {
		super.onStart()
		// Missing data is requested first, then the hooks render whatever is already cached.
		requestMinimumContentIfRequired()
		updateView()
		updateCategories()
		updateWeeklyDropProducts()
		updateCart()
		updateIsProductsInCart()
	}

	override fun updateProgressVisibility() {
		super.updateProgressVisibility()
		// Saved after the base update so it reflects the current model state.
		initialProgressVisibility = this.isProgressVisible()
	}

	override fun isProgressDialogSmallVisible() = productAddToCartFeature.isProgressDialogSmallVisible

	/**
	 * Only ProductsInStore requests can be judged dead, and the elvis return gives false for any
	 * other request. A ProductsInStore request counts as dead when categories reports its products
	 * do not exist.
	 */
	override fun isRequestDied(request: RequestBase): Boolean = (!categories.isProductsInCategoryExists(request
		as? ProductsInStore ?: return false))

	/**
	 * Load errors show a snackbar only while content is not yet visible. The retry action
	 * re-requests only the missing data.
	 */
	open val isCategoriesSnackbarEnabled: Boolean
		get() = !isContentVisible

	private val categoriesListener = object : RequestBase.Listener {

		override fun updateProgress() = updateContentAndProgressVisibility()

		override fun onStateUpdated() {
			updateView()
			updateCategories()
		}

		override fun onError(error: RequestError) {
			if (isCategoriesSnackbarEnabled) {
				fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestMinimumContentIfRequired() }
			}
		}
	}

	/**
	 * Exposes the private listener so other code can register it.
	 */
	fun getWeeklyDropProductsListener() = weeklyDropProductsListener

	open val isWeeklyDropProductsSnackbarEnabled: Boolean
		get() = !isContentVisible

	private val weeklyDropProductsListener = object : RequestBase.Listener {

		override fun onStateUpdated() {
			updateView()
			updateWeeklyDropProducts()
		}

		override fun updateProgress() = updateContentAndProgressVisibility()

		override fun onError(error: RequestError) {
			if (isWeeklyDropProductsSnackbarEnabled) {
				fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestMinimumContentIfRequired() }
			}
		}
	}

	override fun onCartAddClicked(product: ProductInStore, category: Category) =
		this.onCartAddClicked(product, category.id, category.name)

	/**
	 * position and rowPosition are only passed on to analytics. The add request itself uses the
	 * product, its modification and the category id.
	 */
	fun onCartAddClicked(product: ProductInStore, categoryId: Long, categoryName: String,
		position: Int? = null, rowPosition: Int? = null) {
		productAddToCartFeature.requestCartItemAdd(product.id, product.modificationId, categoryId)
		analytics.cartProductAddClicked(cartProductAddSource, product, null,
			categoryName, position, rowPosition, App.injector.currency)
	}

	override fun onProceedToCartClicked() {
		presenter.onCartClicked(false)
		analytics.cartProductProceedClicked(cartProductAddSource)
	}

	/**
	 * Any presenter type not listed throws, so only these four may call onCartAddClicked or
	 * onProceedToCartClicked.
	 */
	private val cartProductAddSource
		get() = when (this) {
			is StorePresenter -> Analytics.Source.Home
			is CartPresenter -> Analytics.Source.CartEditorsChoice
			is CategoryPresenter -> Analytics.Source.Category
			is Buy2ItemsPresenter -> Analytics.Source.Buy2Items
			else -> throw RuntimeException()
		}

	/**
	 * Returns false while the cart content is not loaded.
	 */
	override fun isProductInCart(productId: Long) = cartContentForCheckout.data
		?.containsProduct(productId) == true

	/**
	 * Cart loading errors are silent unless a subclass overrides this.
	 */
	open val isCartContentForCheckoutSnackbarEnabled: Boolean
		get() = false

	private val cartContentForCheckoutListener = object : RequestBase.Listener {

		override fun onStateUpdated() {
			updateCart()
			updateIsProductsInCart()
		}

		override fun updateProgress() = updateContentAndProgressVisibility()

		override fun onError(error: RequestError) {
			if (isCartContentForCheckoutSnackbarEnabled) {
				fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestMinimumContentIfRequired() }
			}
		}
	}

	open fun updateCart() {}

	private val profileListener = object : RequestBase.Listener {

		override fun onStateUpdated() {
			// Rebuilding the menu recomputes the profile badge, which depends on bonus points.
			invalidateOptionsMenu()
		}
	}

	open fun updateCategories() {}

	open fun updateIsProductsInCart() {
		// Refreshes the in-cart state of a product screen open in the current stack. This is
		// skipped if no such screen exists or its presenter is not set yet.
		val productFragment = activity.findFragmentByTagInCurrentStackNullable(
			"product") as ProductFragment?
		if (productFragment != null && productFragment.isPresenterSet) {
			(productFragment.presenter as ProductPresenter).updateIsProductInCart()
		}
	}

	open fun updateWeeklyDropProducts() {
		if (isStore) {
			presenter.updateWeeklyDropProducts()
		}
	}

	/**
	 * Requests only the models that have no data, so loaded data is not refreshed here. This is
	 * also the retry target for every error snackbar.
	 */
	open fun requestMinimumContentIfRequired() {
		if (categories.categories == null) {
			categories.requestCategories()
		}
		if (weeklyDropProducts.data == null) {
			weeklyDropProducts.requestWeeklyDropProducts()
		}
		if (cartContentForCheckout.data == null) {
			cartContentForCheckout.requestCartContent()
		}
	}

	open fun updateView() {}

	open fun onCategoryClicked(category: Category,
		isFromCatalog: Boolean) {
		// From a category screen, that screen is removed before the new category fragment replaces
		// the content.
		if (this is CategoryPresenter) {
			val presenter = this as CategoryPresenter
			presenter.activity.removeFragment(presenter.getFragment())
		}
		val fragment: BaseFragment = CategoryFragment()
		val bundle = Bundle()
		bundle.putLong("categoryId", category.id)
		bundle.putBoolean("isFromCatalog", isFromCatalog)
		fragment.arguments = bundle
		// The new fragment is tagged "category" in the current stack and receives the category id
		// and catalog flag as arguments.
		activity.replaceFragment(fragment, "category", activity.currentFragmentStackTag, R.id.view_content_fragments, false)
	}
}
