/*
 * Drives the weekly drop screen: it builds a set of feature helpers (Google Pay, rate-us,
 * notification permission, spin-and-win bonus points, spin-and-win, hint drops), then fills the
 * activity's fragment stacks from intent extras or restores the selected tab. Navigation methods
 * move between tagged fragments ("main", "product", "delivery", "checkout", "buy_2_items" and
 * others) by attaching, detaching, adding and removing them through the activity, with 300 ms
 * slide animations for forward and back moves. After a payment, the checkout flow is cleared back
 * to main, and either a success dialog is shown or a subscription activity is launched, whose
 * result returns in onActivityResult. Dismissing a dialog then runs a fixed chain: the track-order
 * permission dialog, then the bonus points dialog while spinAndWinBonusPoints is nonzero, then
 * rate-us, which resets the points. The features must be created in onViewCreationStarted before
 * onViewCreationFinished or any navigation method uses them.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View
import android.widget.ImageView

import androidx.core.widget.NestedScrollView

import java.math.BigDecimal
import java.util.ArrayDeque

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.presenter.GooglePayFeature
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionBundleFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionPremiumInAppFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionTrialActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionsAnnualActivity
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenter.Companion.SubscriptionsAfterOrder
import me.ralverex.ralverex.features.common.presenter.NotificationsPermissionFeature
import me.ralverex.ralverex.features.common.presenter.RateUsFeature
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.features.shop.model.Lifestyle
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.LifestyleFragment
import me.ralverex.ralverex.features.shop.view.ProductFragment
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinBonusPointsFeature
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinFeature
import me.ralverex.ralverex.features.spin_and_win.view.Buy2ItemsFragment
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinCheckoutFragment
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.view.DeliveryAddressFragment
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentOld
import me.ralverex.ralverex.features.weekly_drop.view.MainProductFragment
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

/**
 * Also implements the two dialog listener interfaces declared in MainFragmentOld, so the
 * order-success and subscription-without-order dialogs shown from here report their dismissal back
 * to this presenter, which then continues the post-order dialog chain.
 */
class WeeklyDropPresenter :
    BasePresenter(),
    WeeklyDropPresenterInterface,
    MainFragmentOld.Companion.OrderSuccessDialogListener,
    MainFragmentOld.Companion.SubscriptionWithoutOrderSuccessDialogListener
{
    // A companion member holds one flag shared by every instance of this presenter, not one flag
    // per screen.
    companion object {
        /**
         * Becomes true in onStart and false in onStop, so other code can read whether this screen
         * is between those two calls; only this class can change it.
         */
        var isVisible = false
            private set
    }

    // Each lateinit feature and the lifestyle model are assigned in onViewCreationStarted; reading
    // one before that call throws UninitializedPropertyAccessException.
    private lateinit var rateUsFeature: RateUsFeature
    private lateinit var notificationsPermissionFeature: NotificationsPermissionFeature
    private lateinit var spinAndWinBonusPointsFeature: SpinAndWinBonusPointsFeature
    private lateinit var spinAndWinFeature: SpinAndWinFeature
    private lateinit var hintDropsFeature: HintDropsFeature
    private lateinit var lifestyle: Lifestyle

    // Bonus points earned by the last order, stored by the checkout-completion methods before
    // their dialogs appear. While it is nonzero the dialog chain shows the bonus points dialog;
    // showRateUsDialogIfRequired sets it back to 0, so the bonus dialog is shown once per order.
    private var spinAndWinBonusPoints = 0
    // Overrides the interface property; its state is the only feature state written in
    // onSaveInstanceState below.
    override lateinit var googlePayFeature: GooglePayFeature
    // The host activity, cast once here so that the navigation methods can call its fragment-stack
    // and tab methods directly.
    private lateinit var activity: WeeklyDropActivity


    // Creation order matters: notificationsPermissionFeature must exist before HintDropsFeature is
    // built from it, and the two are then linked both ways. Each feature gets savedInstanceState
    // so that it can restore itself after recreation.
    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        // Throws ClassCastException if this presenter is hosted by any activity other than
        // WeeklyDropActivity.
        activity = getActivity() as WeeklyDropActivity

        // init() runs right after construction, so Google Pay is set up before the view finishes
        // creation.
        googlePayFeature = GooglePayFeature(this, savedInstanceState).apply { init() }
        rateUsFeature = RateUsFeature(this, savedInstanceState)

        // The listener's callbacks continue the post-order dialog chain once a notification
        // permission dialog closes.
        notificationsPermissionFeature =
            NotificationsPermissionFeature(this, savedInstanceState,
                NotificationsPermissionFeature.NotificationsPermissionSource.WeeklyDrop,
                object : NotificationsPermissionFeature.Listener {
                    // A cancelled authorization only moves on to the bonus or rate-us step when it
                    // reports success; otherwise the chain stops here.
                    override fun onAuthorizationCancel(isSuccessful: Boolean) {
                        if (isSuccessful)
                            showSpinAndWinBonusesDialogIfRequired()
                    }

                    // Keep shopping shows the bonus points dialog when points are pending;
                    // otherwise it leaves for the store, asking it to scroll to the invite-friends
                    // category.
                    override fun onCoinsUnlockedDialogKeepShoppingClicked(isSuccessful: Boolean) {
                        if (isSuccessful) {
                            if (spinAndWinBonusPoints != 0) {
                                spinAndWinBonusPointsFeature.showYouReceivedBonusPointsDialog(spinAndWinBonusPoints)
                            } else {
                                moveToStore(true)
                            }
                        }
                    }

                    override fun onCoinsUnlockedDialogDismissed(
                        isSuccessful: Boolean
                    ) {
                        if (isSuccessful)
                            showSpinAndWinBonusesDialogIfRequired()
                    }

                    // Each of the three track-order dialog endings (closed, OK, dismissed)
                    // continues to the bonus points step unconditionally.
                    override fun onNotificationPermissionsTrackOrderDialogClosed() {
                        showSpinAndWinBonusesDialogIfRequired()
                    }

                    override fun onTrackOrderThanksForEnablingNotificationsDialogOkClicked() {
                        showSpinAndWinBonusesDialogIfRequired()
                    }

                    override fun onTrackOrderThanksForEnablingNotificationsDialogDismissed() {
                        showSpinAndWinBonusesDialogIfRequired()
                    }

                    // Network errors go to a snackbar with a retry button on the top fragment of
                    // the current stack; when that stack is empty, a toast is shown instead and no
                    // retry is offered.
                    override fun showErrorSnackBarWithRetryOnNetworkError(
                        error: RequestError,
                        onRetryClickListener: View.OnClickListener
                    ) {
                        val fragment = activity.topFragmentOnCurrentStack
                        if (fragment != null) {
                            fragment.showErrorSnackBarWithRetryOnNetworkError(error,
                                onRetryClickListener)
                        } else {
                            Toast.showErrorToast(error)
                        }
                    }
                }
            )

        // Both spend buttons leave for the store with the invite-friends scroll; every dismissal
        // or cancel ends the chain with the rate-us step.
        spinAndWinBonusPointsFeature = SpinAndWinBonusPointsFeature(this, savedInstanceState,
            SpinAndWinBonusPointsFeature.SpinAndWinBonusPointsSource.WeeklyDrop,
            object : SpinAndWinBonusPointsFeature.Listener {
                override fun onCoinsUnlockedDialogSpendClicked() {
                    moveToStore(true)
                }

                override fun onCoinsUnlockedDialogDismissed() {
                    showRateUsDialogIfRequired()
                }

                override fun onYouReceivedBonusPointsDialogSpendClicked() {
                    moveToStore(true)
                }

                override fun onYouReceivedBonusPointsDialogDismissed() {
                    showRateUsDialogIfRequired()
                }

                override fun onAuthorizationCancel() {
                    showRateUsDialogIfRequired()
                }
            }
        )

        spinAndWinFeature = SpinAndWinFeature(this, savedInstanceState)

        // The hint drops feature and the permission feature hold references to each other, so both
        // must exist before either is used.
        hintDropsFeature = HintDropsFeature(this, notificationsPermissionFeature)
        notificationsPermissionFeature.setHintDropsFeature(hintDropsFeature)

        // Whenever a lifestyle request completes, the highlighted tab is synced again with
        // whichever fragment stack is current.
        lifestyle = App.injector.lifestyle
        registerRequestListener(lifestyle) {
            updateSelectedTab()
        }
    }

    // On a fresh start (no saved state) the fragment stacks are built here; after recreation only
    // the tab is synced with the current stack.
    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        if (savedInstanceState == null) {
            // Optional list of bundles, one per fragment to restore, each naming its fragment in
            // "fragmentTag".
            val bundles = intent.getParcelableArrayListExtra<Bundle>("fragments")
            // With no list, the drops stack opens with the main fragment, then the first matching
            // entry action runs, checked in this order: unsubscribed dialog, trial-unsubscribe
            // dialog, trial push, annual push, payment success, and otherwise the hint drops
            // permission dialog.
            if (bundles == null) {
                activity.setFragmentStack("drops")
                activity.replaceFragment(this.createMainFragment(), "main")
                activity.selectTab(WeeklyDropActivity.Tab.Drops)

                val subscriptionEndTime: DateYYYYMMDDTHHMMSS_SSSZ? =
                    intent.getParcelableExtra("subscriptionEndTime")
                val subscriptionPriceSaved =
                    intent.getSerializableExtra("subscriptionPriceSaved") as BigDecimal?
                val subscriptionCurrencyCode = intent.getStringExtra("subscriptionCurrencyCode")
                if (subscriptionEndTime != null) {
                    activity.showSubscriptionPremiumUnsubscribedDialog(subscriptionEndTime.calendar)
                } else if (subscriptionPriceSaved != null) {
                    // When a saved price is present, a currency code must be too, and the geo
                    // config must know it; either missing value throws NullPointerException.
                    activity.showSubscriptionPremiumUnsubscribeTrialDialog(subscriptionPriceSaved,
                        App.injector.config.geo.getCurrencyByCode(subscriptionCurrencyCode!!)!!)
                } else if (intent.getBooleanExtra("fromSubscriptionTrialPush", false)) {
                    // Push-launched subscription screens use the plain request codes, so
                    // onActivityResult treats their results as not after an order.
                    startActivityForResult(
                        Intent(context, SubscriptionTrialActivity::class.java)
                            .putExtra("fromSubscriptionTrialPush", true)
                            .putExtra(
                                "source",
                                WebClient.OrderOrSubscriptionSource.Push as Parcelable),
                        Requests.REQUEST_SUBSCRIPTION_TRIAL)
                } else if (intent.getBooleanExtra("fromSubscriptionAnnualPush", false)) {
                    startActivityForResult(
                        Intent(context, SubscriptionsAnnualActivity::class.java)
                            .putExtra(
                                "source",
                                WebClient.OrderOrSubscriptionSource.Push as Parcelable),
                        Requests.REQUEST_SUBSCRIPTION_ANNUAL)
                } else if (intent.getBooleanExtra("fromSubscriptionPaymentSuccess", false)) {
                    activity.showSubscriptionExtendedDialog()
                } else {
                    hintDropsFeature.showPermissionsRequestDialogIfRequired()
                }
            } else {
                // Each bundle becomes one fragment, in list order, and the whole list is handed to
                // the activity at once.
                val fragments = ArrayDeque<Pair<BaseFragment, String?>>()
                for (bundleIndex in 0 until bundles.size) {
                    val bundle = bundles[bundleIndex]
                    val fragmentTag = bundle.getString("fragmentTag")
                    // Unknown tags map to null, and the !! below then throws, so every bundle must
                    // carry one of these five tags.
                    val fragment = when (fragmentTag) {
                        "main" -> this.createMainFragment()
                        "lifestyle" -> LifestyleFragment()
                        "delivery" -> DeliveryAddressFragment()
                        "checkout" -> CheckoutFragment()
                        "buy_2_items" -> Buy2ItemsFragment()
                        else -> null
                    }

                    // Only the first bundle chooses the stack and tab: "main" picks drops,
                    // "lifestyle" picks lifestyle, and any other first tag leaves the current
                    // stack as it is. Example: bundles [main, delivery] select the drops stack and
                    // tab, then push main and delivery.
                    if (bundleIndex == 0) {
                        when (fragmentTag) {
                            "main" -> {
                                activity.setFragmentStack("drops")
                                activity.selectTab(WeeklyDropActivity.Tab.Drops)
                            }
                            "lifestyle" -> {
                                activity.setFragmentStack("lifestyle")
                                activity.selectTab(WeeklyDropActivity.Tab.Lifestyle)
                            }
                        }
                    }

                    // The bundle itself becomes the fragment's arguments, so the fragment reads
                    // its own extras from the same bundle that holds "fragmentTag".
                    fragment!!.arguments = bundle
                    fragments.add(Pair(fragment, fragmentTag))
                }

                activity.replaceFragments(fragments)
            }
        } else {
            updateSelectedTab()
        }

        // Lifestyle data is requested only when it is not loaded yet and the store paywall test is
        // on; the listener registered above syncs the tab when the request completes.
        if (lifestyle.data == null && abTest.isStorePaywallActive) {
            lifestyle.requestLifestyle()
        }

        // Runs on every creation, fresh or restored, so the lifestyle tab always follows the
        // current config.
        activity.setLifestyleVisibility(config.isLifestyleEnabled)
    }

    // The single place that decides which fragment class fills the "main" slot; both fresh start
    // and restore use it.
    private fun createMainFragment(): BaseFragment = MainFragmentOld()

    // Maps the current stack tag to its tab; any other tag leaves the selected tab unchanged.
    private fun updateSelectedTab() {
        when (activity.currentFragmentStackTag) {
            "drops" -> activity.selectTab(WeeklyDropActivity.Tab.Drops)
            "lifestyle" -> activity.selectTab(WeeklyDropActivity.Tab.Lifestyle)
            "shopping" -> activity.selectTab(WeeklyDropActivity.Tab.Shopping)
        }
    }

    // When moving to the store is allowed, moveToStore has already finished the activity and false
    // is returned; otherwise true is returned and the finishing is left to the caller.
    override fun onFinishingAfterBackPress(): Boolean {
        super.onFinishingAfterBackPress()

        return if (Router.isMoveToStoreAllowed()) {
            moveToStore()

            false
        } else {
            true
        }
    }

    // Closing always leads to the store, through the same path as the back press.
    override fun onCloseClicked() {
        moveToStore()
    }

    // If the screen was opened from the main screen, the flag goes back as the activity result;
    // otherwise a new main activity is started with it. In both cases this activity then finishes
    // with a fade.
    override fun moveToStore(isScrollToInviteFriendsCategory: Boolean) {
        val isFromMain = intent.getBooleanExtra("fromMain", false)
        if (!isFromMain) {
            startActivity(
                Intent(context, Router.getMainActivityClass())
                    .putExtra("isScrollToInviteFriendsCategory", isScrollToInviteFriendsCategory))
        } else {
            // Opened from the main screen: hand the flag back to it instead of starting a new one
            activity.setResult(Activity.RESULT_OK,
                Intent().putExtra("isScrollToInviteFriendsCategory", isScrollToInviteFriendsCategory))
        }
        activity.finish()
        Router.animateStartFinishActivityFadeInOut(activity)
    }

    // Slides the new fragment in from the right while the current top fragment slides out to the
    // left; the old one is only detached, not removed, so it can come back later through
    // moveBackward.
    private fun moveForward(fragment: BaseFragment, fragmentTag: String) {
        // The animating flag is set now and cleared only when the animation ends without being
        // cancelled.
        setAnimatingScreenMove(true)
        // Needs a fragment on top of the current stack; with an empty stack the !! throws.
        val currentFragment = activity.topFragmentOnCurrentStack!!.apply { markAsDetached() }
        // The outgoing page scrolls back to the top and hides its scrollbar while it slides away.
        val currentScrollView = currentFragment.scrollNullable as NestedScrollView?
        if (currentScrollView != null) {
            currentScrollView.isVerticalScrollBarEnabled = false
            currentScrollView.smoothScrollTo(0, 0)
        }
        // The animation waits until the new fragment enters, because its view does not exist
        // before addFragment below has run.
        fragment.setOnEnterListener {
            val width = activity.viewContentFragments.width
            fragment.view.translationX = width.toFloat()
            ValueAnimatorWithData.ofFloat(300,
                object : UpdateListener() {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        // The animated value runs from 0 to 1. Example: width 1080 and value 0.5
                        // put the current fragment at -540 and the new one at 540; at 1 they sit
                        // at -1080 and 0.
                        val value = animation.animatedValue as Float
                        currentFragment.view.translationX = -width * value
                        fragment.view.translationX = width * (1 - value)
                    }

                    // Cleanup runs only on a normal end: the flag is cleared, the old fragment is
                    // detached and the new presenter is told the move is over.
                    override fun onAnimationEndWithoutCancel(animation: Animator) {
                        setAnimatingScreenMove(false)
                        activity.detachFragment(currentFragment)
                        fragment.presenter.onAnimatingScreenMoveEnd()
                    }
                },
                floatArrayOf(0f, 1f)
            ).start()
        }
        // Added after the enter listener is set, so that the listener is already in place when the
        // fragment enters.
        activity.addFragment(fragment, fragmentTag)
    }

    // The reverse of moveForward: the top fragment is marked removed and slides out to the right,
    // while the fragment beneath it is attached again and slides in from the left.
    fun moveBackward() {
        setAnimatingScreenMove(true)
        val currentFragment = activity.topFragmentOnCurrentStack!!.apply { markAsRemoved() }
        val currentScrollView = currentFragment.scrollNullable as NestedScrollView?
        if (currentScrollView != null) {
            currentScrollView.isVerticalScrollBarEnabled = false
            currentScrollView.smoothScrollTo(0, 0)
        }
        // The first next() returns the top fragment and the second the one below it, so the stack
        // must hold at least two fragments, or NoSuchElementException is thrown.
        val descendingIterator = activity.currentFragmentStack!!.descendingIterator()
        descendingIterator.next()
        val fragment = descendingIterator.next()
        val scrollView: NestedScrollView? = fragment.scrollNullable as NestedScrollView?
        fragment.setOnEnterListener {
            val width = activity.viewContentFragments.width
            // The returning fragment starts one full width to the left. Example: width 1000 at
            // value 0.25 puts the current fragment at 250 and the returning one at -750.
            fragment.view.translationX = -width.toFloat()
            ValueAnimatorWithData.ofFloat(300,
                object : UpdateListener() {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Float
                        currentFragment.view.translationX = width * value
                        fragment.view.translationX = -width * (1 - value)
                    }

                    // At the end the returning fragment's scrollbar, hidden when moveForward left
                    // it, is shown again and the top fragment is removed for good.
                    override fun onAnimationEndWithoutCancel(animation: Animator) {
                        setAnimatingScreenMove(false)
                        if (scrollView != null) {
                            scrollView.isVerticalScrollBarEnabled = true
                        }
                        activity.removeFragment(currentFragment)
                        fragment.presenter.onAnimatingScreenMoveEnd()
                    }
                },
                floatArrayOf(0f, 1f)
            ).start()
        }
        // Attaching makes the fragment enter and start the animation; its scroll resets to the top
        // at once.
        activity.attachFragment(fragment)
        scrollView?.scrollTo(0, 0)
    }

    // After a payment the checkout flow is cleared back to main, and then either the annual
    // subscription screen opens (with Cart as source and no bundle offer) or the order success
    // dialog is shown; without a payment this is a plain back slide.
    override fun moveBackFromSpinAndWinCheckout(fromCheckout: Boolean, withSubscription: Boolean) {
        if (fromCheckout) {
            moveToMainFromCheckoutAfterPayment()
            if (withSubscription) {
                launchSubscriptionAfterOrderCreated(SubscriptionsAfterOrder.Annual,
                    WebClient.OrderOrSubscriptionSource.Cart, false)
            } else {
                MainFragmentOld.showOrderSuccessDialog(activity, this)
            }
        } else {
            moveBackward()
        }
    }

    // Same as moveBackFromSpinAndWinCheckout, except that the annual subscription screen gets the
    // caller's product source and bundle flag.
    override fun moveBackward(
        fromCheckout: Boolean, withSubscription: Boolean,
        productSource: WebClient.OrderOrSubscriptionSource,
        isBundleOfferAvailable: Boolean
    ) {
        if (fromCheckout) {
            moveToMainFromCheckoutAfterPayment()
            if (withSubscription) {
                launchSubscriptionAfterOrderCreated(SubscriptionsAfterOrder.Annual, productSource,
                    isBundleOfferAvailable)
            } else {
                MainFragmentOld.showOrderSuccessDialog(activity, this)
            }
        } else {
            moveBackward()
        }
    }

    // The check searches all stacks, so a "product" fragment open anywhere blocks a second one,
    // for example from a double tap.
    override fun moveToProduct(
        product: WeeklyDropProduct,
        currentProductImage: Int,
        imageView: ImageView,
        isSpecialProduct: Boolean
    ) {
        if (activity.findFragmentByTag("product") == null) {
            // The image view is handed to the fragment directly rather than through the arguments
            // bundle, since views cannot be parceled.
            val fragment = MainProductFragment().apply { setImageView(imageView) }
            fragment.arguments = Bundle().apply {
                putParcelable("product", WeeklyDropProduct.WeeklyDropProductParcelable(product))
                putInt("currentProductImage", currentProductImage)
                putBoolean("isSpecialProduct", isSpecialProduct)
            }
            activity.addFragment(fragment, "product")
        }
    }

    // Unlike the weekly drop product, this check searches only the current stack, so each tab can
    // hold its own product page.
    override fun moveToProduct(
        product: ProductInStore, imageView: ImageView,
        categoryId: Long?, categoryName: String?,
        source: WebClient.OrderOrSubscriptionSource,
        isNewUser: Boolean,
        isCoffeeProduct: Boolean, coffeeStickersCount: Int?,
        buy2ItemsDiscountInDollars: Int?, buy2ItemsProductsInCart: Int?
    ) {
        if (activity.findFragmentByTagInCurrentStackNullable("product") == null) {
            val fragment = ProductFragment().apply { setImageView(imageView) }
            fragment.arguments = Bundle().apply {
                putParcelable("product", ProductInStore.ProductInStoreParcelable(product))
                putInt("currentProductImage", 0)
                // Nullable numbers are only written when present, so a missing key in the
                // arguments stands for null.
                if (categoryId != null)
                    putLong("categoryId", categoryId)
                putString("categoryName", categoryName)
                putParcelable("productSource", source)
                putBoolean("isNewUser", isNewUser)
                putBoolean("isCoffeeProduct", isCoffeeProduct)
                if (coffeeStickersCount != null)
                    putInt("coffeeStickersCount", coffeeStickersCount)
                // A discount requires the product-in-cart count as well; a null count here throws
                // NullPointerException.
                if (buy2ItemsDiscountInDollars != null) {
                    putInt("buy2ItemsDiscountInDollars", buy2ItemsDiscountInDollars)
                    putInt("buy2ItemsProductsInCart", buy2ItemsProductsInCart!!)
                }
            }
            activity.addFragment(fragment, "product")
        }
    }

    // A "main" fragment must exist; its presenter is notified only once set. Every fragment in the
    // current stack is then detached, leaving the delivery fragment alone on top.
    override fun moveToDeliveryAddress() {
        val mainFragment = activity.findFragmentByTag("main")!! as MainFragmentOld
        if (mainFragment.isPresenterSet)
            mainFragment.presenter.moveToDeliveryAddressFromMain()
        activity.detachFragmentsFromCurrentStack()
        activity.addFragment(DeliveryAddressFragment(), "delivery")
    }

    // The presence of a "buy_2_items" fragment decides whether the spin-and-win checkout or the
    // plain checkout follows.
    override fun moveToCheckoutFromDeliveryAddress() {
        val buy2ItemsFragment = activity.findFragmentByTag("buy_2_items") as Buy2ItemsFragment?
        if (buy2ItemsFragment == null) {
            moveForward(CheckoutFragment(), "checkout")
        } else {
            moveForward(SpinAndWinCheckoutFragment(), "spin_and_win_checkout")
        }
    }

    // Undoes moveToDeliveryAddress: removes the delivery fragment, which must exist, and attaches
    // buy_2_items if present; otherwise it attaches main, then the weekly drop product page if one
    // exists.
    override fun moveFromDeliveryAddress() {
        val deliveryFragment = activity.findFragmentByTag("delivery")!!
        activity.removeFragment(deliveryFragment)
        val buy2ItemsFragment = activity.findFragmentByTag("buy_2_items") as Buy2ItemsFragment?
        if (buy2ItemsFragment != null) {
            activity.attachFragment(buy2ItemsFragment)
        } else {
            val mainFragment = activity.findFragmentByTag("main")!!
            activity.attachFragment(mainFragment)
            val productFragment = activity.findFragmentByTag("product") as MainProductFragment?
            if (productFragment != null) {
                activity.attachFragment(productFragment)
            }
        }
    }

    // Sets the analytics screen source to AfterOrder before the bundle offer is shown, then
    // detaches the current stack and adds the offer marked as after-order.
    private fun moveToSubscriptionBundle() {
        analytics.setScreenSource(Analytics.Source.AfterOrder)
        activity.detachFragmentsFromCurrentStack()
        activity.addFragment(
            SubscriptionBundleFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isAfterOrder", true)
                }
            }, "subscription_bundle")
    }

    // Back to main, then the track-order dialog; only when that dialog is not shown does the chain
    // go on to bonus points or rate-us.
    override fun moveToMainFromSubscriptionBundle() {
        moveToMainFromCheckoutAfterPayment()
        if (!notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired())
            showSpinAndWinBonusesDialogIfRequired()
    }

    // Removes each checkout-flow fragment it finds by tag: product, delivery, checkout,
    // spin-and-win checkout, subscription bundle and buy_2_items; missing ones are skipped. Main
    // is attached again unless the caller passes false, and it must exist when attached.
    private fun moveToMainFromCheckoutAfterPayment(
        shouldAttachMainFragment: Boolean = true
    ) {
        val productFragment = activity.findFragmentByTag("product")
        if (productFragment != null)
            activity.removeFragment(productFragment)
        val deliveryAddressFragment =
            activity.findFragmentByTag("delivery") as DeliveryAddressFragment?
        if (deliveryAddressFragment != null)
            activity.removeFragment(deliveryAddressFragment)
        val checkoutFragment =
            activity.findFragmentByTag("checkout") as CheckoutFragment?
        if (checkoutFragment != null)
            activity.removeFragment(checkoutFragment)
        val spinAndWinCheckoutFragmentFragment =
            activity.findFragmentByTag("spin_and_win_checkout") as SpinAndWinCheckoutFragment?
        if (spinAndWinCheckoutFragmentFragment != null)
            activity.removeFragment(spinAndWinCheckoutFragmentFragment)
        val subscriptionBundleFragment =
            activity.findFragmentByTag("subscription_bundle") as SubscriptionBundleFragment?
        if (subscriptionBundleFragment != null)
            activity.removeFragment(subscriptionBundleFragment)
        val buy2ItemsFragment = activity.findFragmentByTag("buy_2_items") as Buy2ItemsFragment?
        if (buy2ItemsFragment != null)
            activity.removeFragment(buy2ItemsFragment)
        if (shouldAttachMainFragment) {
            val mainFragment = activity.findFragmentByTag("main")!!
            activity.attachFragment(mainFragment)
        }
    }

    // Percent and saved price must be non-null when withSubscription is true, or the !! calls
    // throw.
    override fun moveToMainFromSubscriptionBundleAfterOrderPayment(
        withSubscription: Boolean,
        subscriptionPriceSaveRoundedPercent: Int?,
        subscriptionTimePriceSaved: BigDecimal?,
        subscriptionCurrency: Currency
    ) {
        moveToMainFromCheckoutAfterPayment()
        if (withSubscription) {
            MainFragmentOld.showOrderPlusSubscriptionSuccessDialog(activity, subscriptionPriceSaveRoundedPercent!!,
                subscriptionTimePriceSaved!!,
                subscriptionCurrency,
                this)
        } else {
            MainFragmentOld.showOrderSuccessDialog(activity, this)
        }
    }

    // The points are stored first, so that the dialog chain started by the success dialog can show
    // them. When moving to the store is allowed, main is attached again and either a success
    // dialog or the annual offer follows; otherwise main stays detached and the shopping tab opens
    // instead.
    override fun moveToMainFromCheckoutAfterOrderPayment(
        withSubscription: Boolean,
        withAnnualSubscription: Boolean,
        subscriptionPriceSaveRoundedPercent: Int?,
        subscriptionTimePriceSaved: BigDecimal?,
        subscriptionCurrency: Currency,
        productSource: WebClient.OrderOrSubscriptionSource,
        isBundleOfferAvailable: Boolean,
        spinAndWinBonusPoints: Int
    ) {
        this.spinAndWinBonusPoints = spinAndWinBonusPoints
        val moveToStore = Router.isMoveToStoreAllowed()
        moveToMainFromCheckoutAfterPayment(moveToStore)
        if (withSubscription) {
            MainFragmentOld.showOrderPlusSubscriptionSuccessDialog(activity, subscriptionPriceSaveRoundedPercent!!,
                subscriptionTimePriceSaved!!, subscriptionCurrency,
                this)
        } else if (moveToStore) {
            if (withAnnualSubscription) {
                launchSubscriptionAfterOrderCreated(SubscriptionsAfterOrder.Annual,
                    productSource, isBundleOfferAvailable)
            } else {
                MainFragmentOld.showOrderSuccessDialog(activity, this)
            }
        } else {
            // An existing premium in-app fragment is reused if found, else a new one is made; it
            // is marked as after-order and placed only when the shopping stack is empty.
            val subscriptionPremiumInAppFragment =
                activity.findFragmentByTag("subscription_premium_in_app")
                    as SubscriptionPremiumInAppFragment?
                        ?: SubscriptionPremiumInAppFragment()
            subscriptionPremiumInAppFragment.isAfterOrder = true
            activity.setFragmentStack("shopping")
            if (activity.isCurrentFragmentStackEmpty) {
                activity.replaceFragment(subscriptionPremiumInAppFragment, "subscription_premium_in_app")
            }
            activity.selectTab(WeeklyDropActivity.Tab.Shopping)
            MainFragmentOld.showOrderSuccessDialog(activity, this)
        }
    }

    // With no follow-up subscription type, the subscription order success dialog shows the
    // discount; otherwise the matching subscription screen opens with no bundle offer.
    override fun moveToMainFromCheckoutAfterSubscriptionOrderPayment(
        subscriptionsAfterOrder: SubscriptionsAfterOrder?,
        orderDiscountTotalAbsolute: BigDecimal,
        productSource: WebClient.OrderOrSubscriptionSource,
        spinAndWinBonusPoints: Int,
        currency: Currency
    ) {
        this.spinAndWinBonusPoints = spinAndWinBonusPoints
        moveToMainFromCheckoutAfterPayment()
        if (subscriptionsAfterOrder == null) {
            MainFragmentOld.showSubscriptionOrderSuccessDialog(activity, orderDiscountTotalAbsolute,
                currency,
                this)
        } else {
            launchSubscriptionAfterOrderCreated(subscriptionsAfterOrder,
                productSource,
                false)
        }
    }

    // Annual, Trial and Expensive each open their own screen with an after-order request code,
    // handled in onActivityResult. Any other value opens nothing, but the no-animation transition
    // is still applied.
    private fun launchSubscriptionAfterOrderCreated(
        subscriptionsAfterOrder: SubscriptionsAfterOrder,
        productSource: WebClient.OrderOrSubscriptionSource,
        isBundleOfferAvailable: Boolean
    ) {
        if (subscriptionsAfterOrder == SubscriptionsAfterOrder.Annual) {
            val intent = Intent(context, SubscriptionsAnnualActivity::class.java)
                .putExtra("source", productSource as Parcelable)
                .putExtra("isBundleOfferAvailable", isBundleOfferAvailable)
            startActivityForResult(intent, Requests.REQUEST_SUBSCRIPTION_ANNUAL_AFTER_ORDER)
        } else if (subscriptionsAfterOrder == SubscriptionsAfterOrder.Trial) {
            val intent = Intent(context, SubscriptionTrialActivity::class.java)
                .putExtra("source", productSource as Parcelable)
            startActivityForResult(intent, Requests.REQUEST_SUBSCRIPTION_TRIAL_AFTER_ORDER)
        } else if (subscriptionsAfterOrder == SubscriptionsAfterOrder.Expensive) {
            val intent = Intent(context, SubscriptionActivity::class.java)
                .putExtra("source", productSource as Parcelable)
            startActivityForResult(intent, Requests.REQUEST_SUBSCRIPTION_EXPENSIVE_AFTER_ORDER)
        }
        Router.animateStartFinishActivityNoAnimation(activity)
    }

    // The track-order dialog comes first; when it is not shown, the chain goes straight to bonus
    // points or rate-us.
    override fun onOrderCreatedDialogDismissed() {
        if (!notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired())
            showSpinAndWinBonusesDialogIfRequired()
    }

    // When the flag is false, the permission dialog is not even tried, thanks to the
    // short-circuit, and the chain goes on to bonus points at once.
    override fun onSubscriptionWithoutOrderDialogDismissed(shouldShowTrackOrderDialog: Boolean) {
        if (!shouldShowTrackOrderDialog ||
            !notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired()
        ) {
            showSpinAndWinBonusesDialogIfRequired()
        }
    }

    // Last step of every chain. Resetting the points here means that a later chain does not show
    // the same bonus dialog again.
    private fun showRateUsDialogIfRequired() {
        rateUsFeature.showRateUsDialog(false, Analytics.RatingSource.WeeklyDrop)
        spinAndWinBonusPoints = 0
    }

    // Example: with 50 pending points the bonus dialog appears, and its dismissal reaches
    // showRateUsDialogIfRequired through the listener, resetting the points to 0; with 0 points
    // rate-us is shown directly.
    private fun showSpinAndWinBonusesDialogIfRequired() {
        if (spinAndWinBonusPoints != 0) {
            spinAndWinBonusPointsFeature.showYouReceivedBonusPointsDialog(spinAndWinBonusPoints)
        } else {
            showRateUsDialogIfRequired()
        }
    }

    // Forwards the tick only to a weekly drop product page that is attached; a store
    // ProductFragment under the same tag fails the type check and gets nothing.
    override fun tick() {
        val mainProductFragment = activity.findFragmentByTag("product")
        if (mainProductFragment != null && mainProductFragment is MainProductFragment &&
            !mainProductFragment.isDetached
        ) {
            (mainProductFragment.presenter as MainProductPresenter).tick()
        }
    }

    // Marks the screen visible for the shared flag in the companion.
    override fun onStart() {
        super.onStart()

        isVisible = true
    }

    // Clears the shared flag; a second instance stopping would clear it for both, since it is a
    // single flag.
    override fun onStop() {
        super.onStop()

        isVisible = false
    }

    // Only the five subscription request codes are handled here; all others are left to super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Requests.REQUEST_SUBSCRIPTION_TRIAL ||
            requestCode == Requests.REQUEST_SUBSCRIPTION_ANNUAL ||
            requestCode == Requests.REQUEST_SUBSCRIPTION_TRIAL_AFTER_ORDER ||
            requestCode == Requests.REQUEST_SUBSCRIPTION_ANNUAL_AFTER_ORDER ||
            requestCode == Requests.REQUEST_SUBSCRIPTION_EXPENSIVE_AFTER_ORDER
        ) {
            // True for the three after-order codes; push-launched screens use the other two codes.
            val isSubscriptionAfterOrder = requestCode ==
                    Requests
                        .REQUEST_SUBSCRIPTION_TRIAL_AFTER_ORDER ||
                    requestCode ==
                    Requests
                        .REQUEST_SUBSCRIPTION_ANNUAL_AFTER_ORDER ||
                    requestCode ==
                    Requests
                        .REQUEST_SUBSCRIPTION_EXPENSIVE_AFTER_ORDER
            // On success the subscribed dialog needs the returned extras; null data or extras
            // throw here.
            if (resultCode == Activity.RESULT_OK) {
                MainFragmentOld.showSubscriptionPremiumSubscribedWithoutOrderDialog(activity,
                    isSubscriptionAfterOrder,
                    data!!.extras!!.getInt("deliveryDiscountPercent"),
                    this)
            } else if (isSubscriptionAfterOrder) {
                val isBundleOfferAvailable = data!!.extras!!.getBoolean("isBundleOfferAvailable")
                if (isBundleOfferAvailable) {
                    moveToSubscriptionBundle()
                } else if (!notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired()) {
                    showSpinAndWinBonusesDialogIfRequired()
                }
            }
        }
    }

    override fun isLifestyleSubscribed() = lifestyle.isSubscribed()

    // "changed" is computed before switching stacks. Tapping the tab that is already active closes
    // an open weekly drop product page instead of changing screens.
    override fun onWeeklyDropClicked() {
        analytics.tabBarDropsClicked(Analytics.Source.WeeklyDrop)
        val changed = "drops" != activity.currentFragmentStackTag
        activity.setFragmentStack("drops", "main")
        // An empty drops stack gets a fresh main fragment.
        if (activity.isCurrentFragmentStackEmpty) {
            activity.replaceFragment(this.createMainFragment(), "main")
        } else if (!changed) {
            val productFragment =
                activity.findFragmentByTagInCurrentStackNullable("product") as? MainProductFragment
            if (productFragment != null) {
                (productFragment.presenter as MainProductPresenter).close()
            }
        }
        activity.selectTab(WeeklyDropActivity.Tab.Drops)
    }

    // Logged through the same tab-bar event as the drops tab, with its own source. If moving to
    // the store is allowed, the store opens; otherwise the shopping stack shows the premium in-app
    // fragment, created only when the stack is empty.
    override fun onShoppingClicked() {
        analytics.tabBarDropsClicked(Analytics.Source.SubscriptionPremiumInApp)
        if (Router.isMoveToStoreAllowed()) {
            moveToStore()
        } else {
            activity.setFragmentStack("shopping")
            if (activity.isCurrentFragmentStackEmpty) {
                activity.replaceFragment(SubscriptionPremiumInAppFragment(), "subscription_premium_in_app")
            }
            activity.selectTab(WeeklyDropActivity.Tab.Shopping)
        }
    }

    // Unlike moveToStore, this always starts a new main activity, whatever "fromMain" says, and
    // passes along the subscription id.
    override fun moveToStoreAfterPremiumInAppSubscription(subscriptionPremiumInAppId: Long) {
        startActivity(
            Intent(context, Router.getMainActivityClass())
                .putExtra("fromSubscriptionPremiumInAppSuccess", true)
                .putExtra("subscriptionPremiumInAppId", subscriptionPremiumInAppId)
        )
        activity.finish()
        Router.animateStartFinishActivityFadeInOut(activity)
    }

    override fun showSpinAndWinDialog(
        isFirstSpin: Boolean, spinsLeft: Int,
        spinNumber: Int, source: Analytics.SpinAndWinSource
    ) {
        spinAndWinFeature.showDialog(isFirstSpin, spinsLeft, spinNumber, source)
    }

    // Main is detached rather than removed, so closeBuy2Items can attach it again; a missing main
    // throws.
    override fun moveToBuy2Items() {
        val mainFragment = activity.findFragmentByTag("main")!!
        activity.detachFragment(mainFragment)
        activity.addFragment(Buy2ItemsFragment(), "buy_2_items")
    }

    // Removes a store product page from the current stack if present, then buy_2_items, then
    // attaches main again; both of those must exist.
    override fun closeBuy2Items() {
        val productFragment = activity.findFragmentByTagInCurrentStackNullable("product") as? ProductFragment
        if (productFragment != null)
            activity.removeFragment(productFragment)
        val buy2ItemsFragment = activity.findFragmentByTag("buy_2_items")!!
        activity.removeFragment(buy2ItemsFragment)
        val mainFragment = activity.findFragmentByTag("main")!!
        activity.attachFragment(mainFragment)
    }

    // The lifestyle stack gets its fragment only when it is empty, so switching back keeps its
    // earlier content.
    override fun onLifestyleClicked() {
        analytics.tabBarDropsClicked(Analytics.Source.Lifestyle)
        activity.setFragmentStack("lifestyle")
        if (activity.isCurrentFragmentStackEmpty) {
            activity.replaceFragment(LifestyleFragment(), "lifestyle")
        }
        activity.selectTab(WeeklyDropActivity.Tab.Lifestyle)
    }

    // Priority: the permission feature's small progress wins; otherwise the first attached
    // fragment that shows any progress decides, and within a fragment small beats full. If none
    // shows progress, the dialog is hidden.
    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        if (notificationsPermissionFeature.isProgressVisible()) {
            activity.setProgressDialogSmallVisibility(true)
        } else {
            // Example: with attached [main without progress, checkout with full progress], the
            // full dialog shows the checkout's message. An earlier fragment's full progress wins
            // over a later fragment's small one.
            for (fragment in activity.attachedFragments) {
                if (fragment.view == null) continue // not shown yet: its presenter is not set up
                if (fragment.presenter.isProgressDialogSmallVisible) {
                    activity.setProgressDialogSmallVisibility(true)
                    return
                }
                if (fragment.presenter.isProgressDialogFullVisible) {
                    activity.setProgressDialogFullVisibility(true,
                        fragment.presenter.progressDialogFullMessage)
                    return
                }
            }
            activity.hideProgressDialog()
        }
    }

    // Hint state is kept only in the hint drops feature; this presenter just passes calls through.
    override fun setHintShown(isHintShown: Boolean) {
        hintDropsFeature.setHintShown(isHintShown)
    }

    override fun isHintShown() = hintDropsFeature.isHintShown()

    override fun showHintDropsDropDialogIfRequired(dialogAnchorView: View) {
        hintDropsFeature.showHintDropDialogIfPossible(dialogAnchorView)
    }

    // Needs a "main" fragment of type MainFragmentOld; otherwise the !! or the cast throws.
    fun showHintDropsCounterDialog() {
        (activity.findFragmentByTag("main")!! as MainFragmentOld).presenter.showHintDropsCounterDialog()
    }

    override fun hintDropsCounterDialogDismissed() {
        hintDropsFeature.hintDropsCounterDialogDismissed()
    }

    // Same precondition as showHintDropsCounterDialog: "main" must exist and be a MainFragmentOld.
    fun showHintDropsGrabFreeGiftDialog() {
        (activity.findFragmentByTag("main")!! as MainFragmentOld).presenter.showHintDropsGrabFreeGiftDialog()
    }

    // The content view is visible from the start, not hidden until loading ends.
    override fun isContentViewHiddenInitial() = false

    // Besides what super saves, only the Google Pay feature's state is written here.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        googlePayFeature.onSaveInstanceState(outState)
    }
}
