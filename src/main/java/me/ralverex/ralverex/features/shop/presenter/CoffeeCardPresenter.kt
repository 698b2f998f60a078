/*
 * Drives the coffee card shop screen. It waits for the weekly drop data, uses its coffee card
 * category id to get that category's product list, and shows those products with a sticker card.
 * Both requests report through listeners that end in updateView. updateView compares the stored
 * sticker count with the server's points, picks one of three card presentations, then saves the
 * new count and a shown-once flag in one transaction. The state field records that a presentation
 * was already chosen while the view stays attached, so repeated updates don't launch it again.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.shop.model.Categories
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.CoffeeCardFragment
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.network.WebClient

class CoffeeCardPresenter : BaseFragmentPresenter(), CoffeeCardPresenterInterface {

  companion object {
    private val isCoffeeCardScreenShownPreference = App.injector.getBooleanPreference("isCoffeeCardScreenShown", false)
    private val stickersCountPreference = App.injector.getIntPreference("coffeeCardStickersCount", 0)

    /**
     * Resets only the stored sticker count, inside the caller's transaction; the shown-once flag
     * is left as it is.
     */
    fun clear(transaction: TransactionInterface) {
      transaction.put(stickersCountPreference, 0)
    }
  }

  private lateinit var presenter: MainPresenterInterface
  private lateinit var fragment: CoffeeCardFragment
  private lateinit var weeklyDropProducts: WeeklyDropProducts
  private lateinit var categories: Categories
  /**
   * Stays null until weekly drop data supplies a category id, and is set back to null by
   * isRequestDied once the category's products no longer exist.
   */
  private var coffeeProducts: ProductsInStore? = null
  /**
   * A non-null value marks that a listener is registered on coffeeProducts, so
   * updateCoffeeProducts registers and starts the request only once.
   */
  private var coffeeProductsListener: ProductsInCategoryListener? = null
  override fun getHasOptionsMenu(): Boolean =
    true
  override fun isToolbarAsActionBarEnabled(): Boolean =
    true
  /**
   * Null means updateView must choose the card presentation again; it is cleared on detach and
   * whenever weekly drop data is missing.
   */
  private var state: State? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    presenter = activityPresenter as MainPresenterInterface
    fragment = super.fragment as CoffeeCardFragment
    weeklyDropProducts = App.injector.weeklyDropProducts
    categories = App.injector.categories

    registerRequestListener(weeklyDropProducts, weeklyDropProductsListener)
  }

  override fun isContentVisible(): Boolean {
    return weeklyDropProducts.data != null && coffeeProducts?.products != null
  }

  override fun onViewAttached() {
    super.onViewAttached()

    (activity as MainActivity).updateAppBarVisibility(false)
    (activity as MainActivity).updateBottomNavigationBarVisibility(true)
  }

  override fun onCreateOptionsMenu(menu: Menu) {
    super.onCreateOptionsMenu(menu)

    menu.add(0, R.string.bottom_navigation_profile, 0, R.string.bottom_navigation_profile)
        .setIcon(R.drawable.toolbar_profile)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.string.bottom_navigation_profile -> presenter.onProfileClicked()
    }
    return super.onOptionsItemSelected(item)
  }


  override fun onStart() {
    super.onStart()

    // Runs first so that coffeeProducts exists before requestMinimumContentIfRequired tries to
    // page it and before updateView checks it.
    updateCoffeeProducts()
    requestMinimumContentIfRequired()
    updateView()
  }

  override fun updateProgressVisibility() {
    super.updateProgressVisibility()

    // Shows the initial spinner only while a request is loading and has no data yet; for example,
    // cached weekly drop data with coffee products still on their first load still shows it.
    setInitialProgressVisibility((weeklyDropProducts.data == null && weeklyDropProducts.isUpdating) ||
        (coffeeProducts != null && coffeeProducts!!.products == null && coffeeProducts!!.isUpdating))
  }

  private fun updateView() {
    if (isContentVisible()) {
      val weeklyDropProduct = weeklyDropProducts.data!!
      val coffeeCard = weeklyDropProduct.coffeeCard!!

      var transaction: TransactionInterface? = null
      // Chooses a presentation again on the first update after attach, or whenever the server's
      // points differ from the stored count.
      if (state == null || stickersCountPreference.get() != coffeeCard.points) {
        // An unchanged count means no new sticker: stored 3 with points 3 shows the repeated view.
        if (stickersCountPreference.get() == coffeeCard.points) {
          state = State.RepeatedCoffeeCardView
          fragment.showRepeatedCoffeeCardView(coffeeCard.points)
        }
        else if (isCoffeeCardScreenShownPreference.get() && coffeeCard.points != 1) {
          state = State.StickerGlueAfterTutorialView
          fragment.launchStickerGlueAfterTutorialView(coffeeCard.points, stickersCountPreference.get())
          fragment.resetScrolling()
        }
        else {
          state = State.TutorialFirstTimeOrAfterStickersComplete
          fragment.launchTutorialFirstTimeOrAfterStickersComplete(coffeeCard.points)
          fragment.resetScrolling()
        }

        // Saves the new points, so the next update with unchanged points takes the repeated
        // branch.
        if (stickersCountPreference.get() != coffeeCard.points) {
          transaction = Transaction.begin().put(stickersCountPreference, coffeeCard.points)
        }
      }

      // Marks the screen as seen, reusing any open transaction so that both values are written
      // together.
      if (!isCoffeeCardScreenShownPreference.get()) {
        if (transaction == null) {
          transaction = Transaction.begin()
        }
        transaction.put(isCoffeeCardScreenShownPreference, true)
      }

      // end runs only if something was put.
      transaction?.end()

      // coffeeProducts is non-null here because isContentVisible has just checked its products.
      fragment.updateProducts(coffeeProducts!!)
    }
  }

  override fun onViewDetached() {
    super.onViewDetached()

    state = null
  }

  private val weeklyDropProductsListener = object : RequestBase.Listener {
    override fun onStateUpdated() {
      // Weekly drop data may have just supplied the category id, so coffee products are resolved
      // before the view is redrawn.
      updateCoffeeProducts()
      updateView()
    }

    override fun onError(error: RequestError) {
      if (!isContentVisible()) {
        // Shows a retry snackbar only when nothing is on screen; retry requests only what is still
        // missing.
        fragment.showErrorSnackBarWithRetryOnNetworkError(error, View.OnClickListener { requestMinimumContentIfRequired() })
      }
    }

    override fun updateProgress() {
      updateContentAndProgressVisibility()
    }
  }

  private fun updateCoffeeProducts() {
    if (weeklyDropProducts.data != null) {
      // Looked up on each call, so a fresh object from categories replaces one that isRequestDied
      // dropped.
      coffeeProducts = categories.getProductsInCategory(weeklyDropProducts.coffeeCardCategoryId!!)

      if (coffeeProductsListener == null) {
        coffeeProductsListener = ProductsInCategoryListener()
        registerRequestListener(coffeeProducts!!, coffeeProductsListener!!)
        coffeeProducts!!.startIfRequired(weeklyDropProducts.coffeeCardCategoryId!!)
      }
    }
    else {
      // Without weekly drop data, the card presentation must be chosen again once the data
      // arrives.
      state = null
    }
  }

  /**
   * Clearing both fields for a dead coffee request lets a later updateCoffeeProducts look up,
   * register and start a new one.
   */
  override fun isRequestDied(request: RequestBase): Boolean {
    if (coffeeProducts === request) {
      if (!categories.isProductsInCategoryExists(request as ProductsInStore)) {
        coffeeProducts = null
        coffeeProductsListener = null
        return true
      }
    }
    return false
  }

  private fun requestMinimumContentIfRequired() {
    if (weeklyDropProducts.data == null) {
      // Requests weekly drop data only when there is none yet.
      weeklyDropProducts.requestWeeklyDropProducts()
    }

    // Pages coffee products only when their request object exists and has no products yet.
    if (coffeeProducts != null && coffeeProducts!!.products == null) {
      coffeeProducts!!.requestNextPageIfPossible()
    }
  }

  override fun onProductClicked(product: ProductInStore, imageView: ImageView) {
    // The last argument is the stored sticker count, or null when that count is exactly 8.
    presenter.moveToProduct(
        product,
        imageView,
        weeklyDropProducts.coffeeCardCategoryId,
        "Coffee card",
        WebClient.OrderOrSubscriptionSource.CoffeeCardProduct,
        weeklyDropProducts.data!!.isNewUser,
        true,
        if (stickersCountPreference.get() != 8) stickersCountPreference.get() else null)
  }

  override fun checkClick(): Boolean {
    // Also reports a blocked click while a fragment tagged "product" is in the current stack.
    return super.checkClick() || activity.findFragmentByTagInCurrentStackNullable("product") != null
  }

  fun smoothResetScrolling() {
    fragment.smoothResetScrolling()
  }

  /**
   * Unlike the weekly drop listener, redraws without looking up the category again.
   */
  private inner class ProductsInCategoryListener : RequestBase.Listener {
    override fun onStateUpdated() {
      updateView()
    }

    override fun onError(error: RequestError) {
      if (!isContentVisible()) {
        fragment.showErrorSnackBarWithRetryOnNetworkError(error, View.OnClickListener { requestMinimumContentIfRequired() })
      }
    }

    override fun updateProgress() {
      updateContentAndProgressVisibility()
    }
  }

  /**
   * Only checked against null; the value records which presentation was launched.
   */
  private enum class State {
    TutorialFirstTimeOrAfterStickersComplete,
    StickerGlueAfterTutorialView,
    RepeatedCoffeeCardView
  }

  override fun onBackPressed(): Boolean {
    // Returns true for every back press.
    return true
  }
}
