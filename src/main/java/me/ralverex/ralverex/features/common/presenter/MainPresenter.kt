/*
 * Runs MainActivity's tab navigation, the checkout and subscription screen transitions, and the
 * dialogs shown after an order. Each bottom-bar tab has its own fragment stack named by a string
 * (home, catalog, cart, coffee_card, lifestyle, subscription), and each root fragment has a tag
 * such as store or catalog. Tab handlers switch stacks, create the root when a stack is empty, and
 * on a repeat tap step back one level. Flow screens are pushed by detaching or animating out the
 * current fragment, and later removed so the root is reattached. After payment, a dialog chain
 * runs through shared state: success dialog, notification permission, spin-and-win bonus, then
 * rate us.
 */
package me.ralverex.ralverex.features.common.presenter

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
import me.ralverex.ralverex.FirebaseMessagingService
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.checkout.presenter.GooglePayFeature
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionEmailFeature
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionLifetimePresenter
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.CoffeeCardCheckoutSuccessFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionBundleFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionLifetimeFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionTrialActivity
import me.ralverex.ralverex.features.checkout.view.SubscriptionsAnnualActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.features.profile.view.InviteFriendsActivity
import me.ralverex.ralverex.features.profile.view.ProfileFragment
import me.ralverex.ralverex.features.shop.model.Lifestyle
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.CartBadgeFeature
import me.ralverex.ralverex.features.shop.presenter.CatalogPresenterOld
import me.ralverex.ralverex.features.shop.presenter.CoffeeCardPresenter
import me.ralverex.ralverex.features.shop.presenter.LifestylePresenterInterface
import me.ralverex.ralverex.features.shop.presenter.ProductPresenter
import me.ralverex.ralverex.features.shop.presenter.StorePresenter
import me.ralverex.ralverex.features.shop.presenter.StorePresenterInterface
import me.ralverex.ralverex.features.shop.view.CatalogFragmentOld
import me.ralverex.ralverex.features.shop.view.CategoryFragment
import me.ralverex.ralverex.features.shop.view.CoffeeCardFragment
import me.ralverex.ralverex.features.shop.view.LifestyleFragment
import me.ralverex.ralverex.features.shop.view.ProductFragment
import me.ralverex.ralverex.features.shop.view.StoreFragment
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinBonusPointsFeature
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinFeature
import me.ralverex.ralverex.features.spin_and_win.view.Buy2ItemsFragment
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinCheckoutFragment
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.features.weekly_drop.view.DeliveryAddressFragment
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentOld
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import me.ralverex.ralverex.utils.Timer

/**
 * Presenter for MainActivity. It also receives the order-success and subscription-without-order
 * dialog callbacks, which continue the post-order dialog chain.
 */
class MainPresenter : BasePresenter(),
    MainFragmentOld.Companion.OrderSuccessDialogListener,
    MainFragmentOld.Companion.SubscriptionWithoutOrderSuccessDialogListener,
    MainPresenterInterface {

    companion object {
        fun getSubscriptionAfterOrder(): SubscriptionsAfterOrder? {
            App.injector.subscriptions.subscriptionPlans.subscription
            return null
        }

        /**
         * True only when subscription data is loaded and premiumAnnual, premiumHalfAnnualTrial and
         * premiumFull are all present; if any one is null, the result is false.
         */
        fun isSubscriptionsAnnualExists(): Boolean {
            val subscriptionPlans = App.injector.subscriptions.subscriptionPlans.subscription

            return subscriptionPlans != null
                    && subscriptionPlans.plans.premiumAnnual != null
                    && subscriptionPlans.plans.premiumHalfAnnualTrial != null
                    && subscriptionPlans.plans.premiumFull != null
        }

        /**
         * Chooses which activity launchSubscriptionAfterOrderCreated opens and with which request
         * code. onActivityResult then handles all three request codes in one branch.
         */
        enum class SubscriptionsAfterOrder {
            Annual, Trial, Expensive
        }
    }

    private lateinit var spinAndWinBonusPointsFeature: SpinAndWinBonusPointsFeature
    private lateinit var spinAndWinFeature: SpinAndWinFeature
    private lateinit var notificationsPermissionFeature: NotificationsPermissionFeature
    override lateinit var googlePayFeature: GooglePayFeature
    private lateinit var rateUsFeature: RateUsFeature
    private lateinit var cartBadgeFeature: CartBadgeFeature
    /**
     * Bonus points from the last checkout. The two checkout after-payment handlers set it before
     * any dialog appears, and the chain reads it at the bonus step. A value of 0 skips straight to
     * rate us, and showRateUsDialogIfRequired resets it to 0 so the same points are not offered
     * twice.
     */
    private var spinAndWinBonusPoints = 0
    private lateinit var lifestyle: Lifestyle
    private lateinit var subscriptionEmailFeature: SubscriptionEmailFeature

    /**
     * Assigned first in onViewCreationStarted. The feature listeners and every navigation method
     * read it, so none of them may run before that call.
     */
    private lateinit var activity: MainActivity

    /**
     * Expiry of the current bundle offer or premium bottom-bar offer. It is written only by
     * updateWeeklyDropProducts and stays null when neither offer exists. tick polls it, and
     * onSubscribeClicked passes it to the annual subscription screen.
     */
    private var inviteFriendsOrSubscribeSubscriptionEndTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
    /**
     * At most one timer exists: updateTimer cancels any previous one before scheduling, and
     * cancelTimer clears the reference.
     */
    private var inviteFriendsOrSubscribeTimer: Timer? = null

    private lateinit var weeklyDropProducts: WeeklyDropProducts

    /**
     * Builds every feature helper for this view creation, each given savedInstanceState. All are
     * lateinit, so callers such as updateProgressVisibility, onSaveInstanceState and the dialog
     * chain depend on this running first.
     */
    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        // The cast requires the host to be a MainActivity; any other activity throws
        // ClassCastException here.
        activity = getActivity() as MainActivity
        weeklyDropProducts = App.injector.weeklyDropProducts
        lifestyle = App.injector.lifestyle

        googlePayFeature = GooglePayFeature(
            this,
            savedInstanceState)
        googlePayFeature.init()

        rateUsFeature = RateUsFeature(this, savedInstanceState)
        cartBadgeFeature = CartBadgeFeature(this)

        notificationsPermissionFeature = NotificationsPermissionFeature(
            this,
            savedInstanceState,
            NotificationsPermissionFeature.NotificationsPermissionSource.Home,
            object : NotificationsPermissionFeature.Listener {
                override fun onAuthorizationCancel(isTrackOrder: Boolean) {
                    if (isTrackOrder) {
                        showSpinAndWinBonusesDialogIfRequired()
                    }
                }

                override fun onCoinsUnlockedDialogDismissed(isTrackOrder: Boolean) {
                    if (isTrackOrder) {
                        showSpinAndWinBonusesDialogIfRequired()
                    }
                }

                override fun onCoinsUnlockedDialogSpendClicked(isTrackOrder: Boolean) {
                    onNotificationsPermissionDialogSpendClicked()
                }

                override fun onThanksForEnablingNotificationsDialogSpendClicked() {
                    onNotificationsPermissionDialogSpendClicked()
                }

                override fun onNotificationPermissionsTrackOrderDialogClosed() {
                    showSpinAndWinBonusesDialogIfRequired()
                }

                override fun onTrackOrderThanksForEnablingNotificationsDialogOkClicked() {
                    showSpinAndWinBonusesDialogIfRequired()
                }

                override fun onTrackOrderThanksForEnablingNotificationsDialogDismissed() {
                    showSpinAndWinBonusesDialogIfRequired()
                }

                // Shows the error with a retry action on the top fragment of the current stack.
                // When that stack has no fragment, it falls back to a toast, which gets no retry
                // listener.
                override fun showErrorSnackBarWithRetryOnNetworkError(
                    error: RequestError,
                    onRetryClickListener: View.OnClickListener
                ) {
                    val fragment = activity.getTopFragmentOnCurrentStack()
                    if (fragment != null) {
                        fragment.showErrorSnackBarWithRetryOnNetworkError(error, onRetryClickListener)
                    } else {
                        Toast.showErrorToast(error)
                    }
                }
            })
        spinAndWinBonusPointsFeature = SpinAndWinBonusPointsFeature(
            this,
            savedInstanceState,
            SpinAndWinBonusPointsFeature.SpinAndWinBonusPointsSource.Home,
            object : SpinAndWinBonusPointsFeature.Listener {
                override fun onAuthorizationCancel() {
                    showRateUsDialogIfRequired()
                }

                override fun onCoinsUnlockedDialogDismissed() {
                    showRateUsDialogIfRequired()
                }

                override fun onCoinsUnlockedDialogSpendClicked() {
                    onNotificationsPermissionDialogSpendClicked()
                }

                override fun onYouReceivedBonusPointsDialogDismissed() {
                    showRateUsDialogIfRequired()
                }

                override fun onYouReceivedBonusPointsDialogSpendClicked() {
                    onNotificationsPermissionDialogSpendClicked()
                }
            })
        spinAndWinFeature = SpinAndWinFeature(this, savedInstanceState)

        // Re-syncs the tab bar with the current stack on every lifestyle request state update. The
        // request itself is started at the end of onViewCreationFinished when no data is loaded.
        registerRequestListener(lifestyle, object : RequestBase.Listener {
            override fun onStateUpdated() {
                updateSelectedTab()
            }
        })

        // Both outcomes of the email prompt, added or dismissed, lead to the same in-app
        // subscription success dialog.
        subscriptionEmailFeature = SubscriptionEmailFeature(
            this,
            savedInstanceState,
            object : SubscriptionEmailFeature.Listener {
                override fun onEmailAddedSuccess() {
                    this@MainPresenter.activity.showSubscriptionInAppSuccessDialog()
                }

                override fun onDismissDialog() {
                    this@MainPresenter.activity.showSubscriptionInAppSuccessDialog()
                }
            })
    }

    /**
     * Builds the stacks only on a fresh start. After a restore, the restored stacks are kept and
     * only the selected tab is re-synced.
     */
    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        var stackId: String?

        if (savedInstanceState == null) {
            // The launch intent may carry a list of argument bundles, one per fragment, each
            // naming its fragment under fragmentTag. Without that list, the Home stack opens with
            // the store.
            val fragmentsForInitialisation = getIntent().getParcelableArrayListExtra<Bundle>("fragments")
            if (fragmentsForInitialisation == null) {
                // The stack is named home, but its root fragment is tagged store. Lookups of the
                // root elsewhere use store.
                activity.setFragmentStack("home")
                stackId = "store"
                val fragment: BaseFragment = createStoreFragment()
                activity.replaceFragment(fragment, stackId)
                activity.selectTab(MainActivity.Tab.Home)
                // Must follow replaceFragment, because scrollToInviteFriendsCategory looks up the
                // store fragment in the current stack.
                if (getIntent().getBooleanExtra("isScrollToInviteFriendsCategory", false)) {
                    scrollToInviteFriendsCategory()
                }
                // At most one startup dialog is shown, in this priority: invite-friends
                // onboarding, referral-registered notice, subscription email prompt, otherwise the
                // notification-permission request. The onboarding and referral dialogs show the
                // permission request from their own callbacks afterwards.
                if (getIntent().getBooleanExtra("fromInviteFriendsOnboardingAfterAuthorization", false)) {
                    activity.showInviteFriendsOnboardingDialog()
                    getAnalytics().inviteFriendsOnboardingDialogShown()
                } else if (FirebaseMessagingService.isInviteFriendsReferralRegistered() && !FirebaseMessagingService.isInviteFriendsReferralRegisteredNotificationOpened()) {
                    // The notification is marked as opened before the dialog shows, so this branch
                    // is not taken again while that flag stays set.
                    FirebaseMessagingService.setInviteFriendsReferralRegisteredNotificationOpened(true)
                    activity.showInviteFriendsReferralRegisteredDialog()
                    getAnalytics().inviteFriendsReferralRegisteredDialogShown()
                } else if (getIntent().getBooleanExtra("fromSubscriptionPremiumInAppSuccess", false)) {
                    // If the intent has no subscriptionPremiumInAppId, the id arrives as 0.
                    subscriptionEmailFeature.showDialog(
                        getIntent().getLongExtra("subscriptionPremiumInAppId", 0),
                        Analytics.Source.Home)
                } else {
                    notificationsPermissionFeature.showPermissionsRequestDialogIfRequired()
                }
            } else {
                // Rebuild the fragment stack passed in the intent; the first fragment picks the tab
                val fragments = ArrayDeque<Pair<BaseFragment, String?>>()
                for (i in fragmentsForInitialisation.indices) {
                    val fragmentConstructorArguments = fragmentsForInitialisation[i]
                    val tag = fragmentConstructorArguments.getString("fragmentTag")

                    // Each fragmentTag must be one of these names. An unknown or missing tag
                    // yields null, and the !! when arguments are assigned then throws.
                    val fragment: BaseFragment? = when (tag) {
                        "store" -> createStoreFragment()
                        "catalog" -> CatalogFragmentOld()
                        "cart" -> CartFragment()
                        "coffee_card" -> CoffeeCardFragment()
                        "category" -> CategoryFragment()
                        "lifestyle" -> LifestyleFragment()
                        "subscription_bundle" -> SubscriptionBundleFragment()
                        "subscription_lifetime" -> SubscriptionLifetimeFragment()
                        "profile" -> ProfileFragment()
                        else -> null
                    }

                    if (i == 0 && tag != null) {
                        when (tag) {
                            "store" -> {
                                activity.setFragmentStack("home")
                                activity.selectTab(MainActivity.Tab.Home)
                            }
                            "catalog" -> {
                                activity.setFragmentStack("catalog")
                                activity.selectTab(MainActivity.Tab.Catalog)
                            }
                            "cart" -> {
                                activity.setFragmentStack("cart")
                                activity.selectTab(MainActivity.Tab.Cart)
                            }
                            "lifestyle" -> {
                                activity.setFragmentStack("lifestyle")
                                activity.selectTab(MainActivity.Tab.Lifestyle)
                            }
                            "subscription_lifetime" -> {
                                activity.setFragmentStack("subscription")
                                activity.selectTab(MainActivity.Tab.SubscriptionLifetime)
                            }
                            "coffee_card" -> {
                                activity.setFragmentStack("coffee_card")
                                activity.selectTab(MainActivity.Tab.CoffeeCard)
                            }
                        }
                    }

                    // The whole bundle, fragmentTag included, becomes the fragment's arguments,
                    // and the same tag is used as the fragment's tag in the stack.
                    fragment!!.arguments = fragmentConstructorArguments
                    fragments.add(Pair(fragment, tag))
                }

                // All rebuilt fragments are handed over at once, in intent order, to the stack
                // chosen at index 0.
                activity.replaceFragments(fragments)
            }
        } else {
            updateSelectedTab()
        }

        // Binds the cart badge to the activity's count view in both the fresh and the restored
        // case.
        cartBadgeFeature.onViewCreationFinished(activity.viewCartProductCount)

        onNewFeatureChanged()

        // Lifestyle data is fetched only once. Later updates reach updateSelectedTab through the
        // listener registered in onViewCreationStarted.
        if (lifestyle.data == null) {
            lifestyle.requestLifestyle()
        }

    }

    /**
     * Maps the current stack name to its tab. Any other name leaves the tab selection as it is.
     */
    private fun updateSelectedTab() {
        when (activity.getCurrentFragmentStackTag()) {
            "home" -> activity.selectTab(MainActivity.Tab.Home)
            "catalog" -> activity.selectTab(MainActivity.Tab.Catalog)
            "cart" -> activity.selectTab(MainActivity.Tab.Cart)
            "lifestyle" -> activity.selectTab(MainActivity.Tab.Lifestyle)
            "subscription" -> activity.selectTab(MainActivity.Tab.SubscriptionLifetime)
            "coffee_card" -> activity.selectTab(MainActivity.Tab.CoffeeCard)
        }
    }

    override fun updateCartBadgeFeature() = cartBadgeFeature.updateView()

    /**
     * Names the tab the user is leaving, for tabBarClicked, so callers read it before
     * setFragmentStack changes the current stack. Unlisted stack names report Profile. The
     * subscription stack reports lifetime or annual using the same A/B flag as onSubscribeClicked.
     */
    private fun getAnalyticsSelectedTab(): Analytics.Source {
        return when (activity.getCurrentFragmentStackTag()) {
            "home" -> Analytics.Source.Home
            "catalog" -> Analytics.Source.Catalog
            "cart" -> Analytics.Source.Cart
            "lifestyle" -> Analytics.Source.Lifestyle
            "subscription" -> {
                if (abTest.isLifetimeSubscriptionActive) {
                    Analytics.Source.SubscriptionLifetime
                } else {
                    Analytics.Source.SubscriptionsAnnual
                }
            }
            "coffee_card" -> Analytics.Source.CoffeeCard
            else -> Analytics.Source.Profile
        }
    }

    /**
     * Weekly drop opens as a separate activity. Its result, handled under REQUEST_WEEKLY_DROP, can
     * ask to scroll Home to the invite-friends category.
     */
    override fun onWeeklyDropClicked() {
        getAnalytics().tabBarClicked(Analytics.Source.WeeklyDrop, getAnalyticsSelectedTab())
        startActivityForResult(Intent(getContext(), WeeklyDropActivity::class.java).putExtra("fromMain", true),
            Requests.REQUEST_WEEKLY_DROP)
        Router.animateStartFinishActivityFadeInOut(activity)
    }

    /**
     * Internal redirects, such as the cart stack after payment or leaving the lifetime
     * subscription, pass false so only real taps are logged.
     */
    override fun onHomeClicked(isAnalytics: Boolean) {
        if (isAnalytics) {
            getAnalytics().tabBarClicked(Analytics.Source.Home, getAnalyticsSelectedTab())
        }
        // Read before setFragmentStack switches stacks, so it tells whether this tap repeats the
        // tab that was already shown.
        val isOtherTabSelected = "home" != activity.getCurrentFragmentStackTag()
        activity.setFragmentStack("home", "store")

        // An empty stack gets a new store root. A repeat tap steps back one level: an open product
        // closes, otherwise the store scrolls back. Coming from another tab, the stack is shown as
        // it was left.
        if (activity.isCurrentFragmentStackEmpty()) {
            activity.replaceFragment(createStoreFragment(), "store")
        } else if (!isOtherTabSelected) {
            val productFragment = activity.findFragmentByTagInCurrentStackNullable("product") as ProductFragment?
            if (productFragment != null) {
                (productFragment.presenter as ProductPresenter).close()
            } else {
                ((activity.findFragmentByTagInCurrentStack("store") as StoreFragment).presenter as StorePresenter)
                    .resetScrolling()
            }
        }

        activity.selectTab(MainActivity.Tab.Home)
    }

    override fun onCartClicked(isAnalytics: Boolean) {
        if (isAnalytics) {
            getAnalytics().tabBarClicked(Analytics.Source.Cart, getAnalyticsSelectedTab())
        }
        val isOtherTabSelected = "cart" != activity.getCurrentFragmentStackTag()
        activity.setFragmentStack("cart", "cart")

        if (activity.isCurrentFragmentStackEmpty()) {
            activity.replaceFragment(CartFragment(), "cart")
        } else if (!isOtherTabSelected) {
            // Unlike Home, a repeated Cart selection closes the product or scrolls only when it
            // came from a tap, that is, when isAnalytics is true.
            if (isAnalytics) {
                val productFragment = activity.findFragmentByTagInCurrentStackNullable("product") as ProductFragment?
                if (productFragment != null) {
                    (productFragment.presenter as ProductPresenter).close()
                } else {
                    ((activity.findFragmentByTagInCurrentStack("cart") as CartFragment).presenter as CartPresenter)
                        .smoothResetScrolling()
                }
            }
        }

        activity.selectTab(MainActivity.Tab.Cart)
    }

    override fun onCoffeeCardClicked(isAnalytics: Boolean) {
        if (isAnalytics) {
            getAnalytics().tabBarClicked(Analytics.Source.CoffeeCard, getAnalyticsSelectedTab())
        }
        val isOtherTabSelected = "coffee_card" != activity.getCurrentFragmentStackTag()
        activity.setFragmentStack("coffee_card", "coffee_card")

        if (activity.isCurrentFragmentStackEmpty()) {
            activity.replaceFragment(CoffeeCardFragment(), "coffee_card")
        } else if (!isOtherTabSelected) {
            val productFragment = activity.findFragmentByTagInCurrentStackNullable("product") as ProductFragment?

            if (productFragment != null) {
                (productFragment.presenter as ProductPresenter).close()
            } else {
                ((activity.findFragmentByTagInCurrentStack("coffee_card") as CoffeeCardFragment).presenter as CoffeeCardPresenter)
                    .smoothResetScrolling()
            }
        }

        activity.selectTab(MainActivity.Tab.CoffeeCard)
    }

    /**
     * Example: on the catalog tab with catalog, category and product stacked, three taps close the
     * product, then pop the category, then scroll the catalog to the top.
     */
    override fun onCatalogClicked() {
        getAnalytics().tabBarClicked(Analytics.Source.Catalog, getAnalyticsSelectedTab())
        val isOtherTabSelected = "catalog" != activity.getCurrentFragmentStackTag()
        activity.setFragmentStack("catalog", "catalog", "category")

        if (activity.isCurrentFragmentStackEmpty()) {
            activity.replaceFragment(CatalogFragmentOld(), "catalog")
        } else if (!isOtherTabSelected) {
            val categoryFragment = activity.findFragmentByTagInCurrentStackNullable("category") as CategoryFragment?

            val productFragment = activity.findFragmentByTagInCurrentStackNullable("product") as ProductFragment?

            if (productFragment != null) {
                (productFragment.presenter as ProductPresenter).close()
            } else if (categoryFragment != null) {
                activity.popFragmentFromStack()
            } else {
                ((activity.findFragmentByTagInCurrentStack("catalog") as CatalogFragmentOld).presenter as CatalogPresenterOld)
                    .smoothResetScrolling()
            }
        }

        activity.selectTab(MainActivity.Tab.Catalog)
    }

    /**
     * Profile is added to whatever stack is current, with no stack or tab change.
     * onProfileSpendClicked removes it again.
     */
    override fun onProfileClicked() {
        activity.replaceFragment(ProfileFragment(), "profile")
    }

    override fun onInviteFriendsClicked() {
        getAnalytics().tabBarClicked(Analytics.Source.InviteFriend, getAnalyticsSelectedTab())
        startActivity(Intent(getContext(), InviteFriendsActivity::class.java))
        Router.animateStartFinishActivityFadeInOut(activity)
    }

    override fun onSubscribeClicked() {
        // The A/B flag decides whether subscribe is a tab with its own subscription stack or a
        // separate annual subscription activity.
        val isSubscriptionLifetimeActive = abTest.isLifetimeSubscriptionActive
        if (isSubscriptionLifetimeActive) {
            getAnalytics().tabBarClicked(Analytics.Source.SubscriptionLifetime, getAnalyticsSelectedTab())
            val isOtherTabSelected = "subscription" != activity.getCurrentFragmentStackTag()
            activity.setFragmentStack("subscription", "subscription_lifetime")

            if (activity.isCurrentFragmentStackEmpty()) {
                activity.replaceFragment(SubscriptionLifetimeFragment(), "subscription_lifetime")
            } else if (!isOtherTabSelected) {
                ((activity.findFragmentByTagInCurrentStack("subscription_lifetime") as SubscriptionLifetimeFragment)
                    .presenter as SubscriptionLifetimePresenter).smoothResetScrolling()
            }

            activity.selectTab(MainActivity.Tab.SubscriptionLifetime)
        } else {
            getAnalytics().tabBarClicked(Analytics.Source.SubscriptionsAnnual, getAnalyticsSelectedTab())
            // The offer expiry may be null here. The result comes back with
            // REQUEST_SUBSCRIPTION_ANNUAL_INVITE_FRIENDS and is handled in onActivityResult.
            startActivityForResult(
                Intent(getContext(), SubscriptionsAnnualActivity::class.java)
                    .putExtra("subscriptionEndTime", inviteFriendsOrSubscribeSubscriptionEndTime)
                    .putExtra(
                        "source",
                        WebClient.OrderOrSubscriptionSource.SubscriptionInBottomBar as Parcelable
                    ),
                Requests.REQUEST_SUBSCRIPTION_ANNUAL_INVITE_FRIENDS)
            Router.animateStartFinishActivityFadeInOut(activity)
        }
    }

    override fun onSubscriptionBundleClicked() {
        getAnalytics().tabBarClicked(Analytics.Source.SubscriptionBundle, getAnalyticsSelectedTab())
        // The screen source is set before the bundle screen is created, so that screen sees where
        // it was opened from.
        getAnalytics().setScreenSource(Analytics.Source.SubscriptionBundleInBottomBar)
        moveToSubscriptionBundle()
    }

    override fun onSubscriptionBundleBannerClicked() {
        getAnalytics().setScreenSource(Analytics.Source.SubscriptionBundleBanner)
        moveToSubscriptionBundle()
    }

    /**
     * Opens the bundle screen in the current stack. isAfterOrder defaults to false for the bar and
     * banner; onActivityResult passes true after a declined subscription.
     */
    private fun moveToSubscriptionBundle(isAfterOrder: Boolean = false) {
        if (isAfterOrder) {
            getAnalytics().setScreenSource(Analytics.Source.AfterOrder)
        }

        // Detaching, not removing, keeps the stack's fragments so moveFromDeliveryAddress or the
        // after-payment cleanup can reattach them.
        activity.detachFragmentsFromCurrentStack()
        val fragment = SubscriptionBundleFragment()
        val arguments = Bundle()
        arguments.putBoolean("isAfterOrder", isAfterOrder)
        // The delivery address step is offered only when the bundle is opened from the bar or
        // banner, not after an order.
        arguments.putBoolean("isShowDeliveryAddress", !isAfterOrder)
        fragment.arguments = arguments
        activity.addFragment(fragment, "subscription_bundle")
    }

    override fun onLifestyleClicked(isFromTabBar: Boolean) {
        if (isFromTabBar) {
            // The tab-bar event and the banner event both carry the subscribed state, which can be
            // null while lifestyle data is unknown.
            getAnalytics().tabBarClicked(Analytics.Source.Lifestyle, getAnalyticsSelectedTab(),
                getAnalytics().createLifestyleTabBarAttributes(isLifestyleSubscribed()))
        } else {
            getAnalytics().lifestyleBannerClicked(isLifestyleSubscribed())
        }
        // There is no repeat-tap handling here: selecting Lifestyle again just shows its stack as
        // it is.
        activity.setFragmentStack("lifestyle")

        if (activity.isCurrentFragmentStackEmpty()) {
            activity.replaceFragment(LifestyleFragment(), "lifestyle")
        }

        activity.selectTab(MainActivity.Tab.Lifestyle)
    }

    /**
     * Picks the bottom-bar button in this priority: bundle offer, premium bottom-bar offer,
     * lifestyle if enabled, then invite friends. An expired offer falls back to invite friends.
     * Example: a bundle offer whose expiredTime has passed shows InviteFriends, but still stores
     * the end time, so updateTimer schedules a timer that tick then cancels.
     */
    override fun updateWeeklyDropProducts() {
        // Cleared first so that, when no offer exists, updateTimer cancels any timer and schedules
        // none.
        inviteFriendsOrSubscribeSubscriptionEndTime = null
        if (weeklyDropProducts.data != null) {
            val response = weeklyDropProducts.data!!
            if (response.bundleOffer != null) {
                val bundleOffer = response.bundleOffer!!
                inviteFriendsOrSubscribeSubscriptionEndTime = bundleOffer.expiredTime
                if (inviteFriendsOrSubscribeSubscriptionEndTime!!.isExpired()) {
                    activity.setInviteFriendsOrSubscribeButton(
                        MainActivity.InviteFriendsOrSubscribeButton.InviteFriends, false)
                } else {
                    activity.setInviteFriendsOrSubscribeButton(
                        MainActivity.InviteFriendsOrSubscribeButton.SubscriptionBundle)
                    activity.setSubscriptionBundlePrice(
                        bundleOffer.bundle.price,
                        App.injector.currency)
                }
            } else if (response.inviteFriendAndPremiumBottomBar != null) {
                val premiumBottomBar = response.inviteFriendAndPremiumBottomBar!!
                inviteFriendsOrSubscribeSubscriptionEndTime = premiumBottomBar.expiredTime
                if (inviteFriendsOrSubscribeSubscriptionEndTime!!.isExpired()) {
                    activity.setInviteFriendsOrSubscribeButton(
                        MainActivity.InviteFriendsOrSubscribeButton.InviteFriends, false)
                } else {
                    activity.setInviteFriendsOrSubscribeButton(
                        MainActivity.InviteFriendsOrSubscribeButton.Subscribe)
                }
            } else if (getConfig().isLifestyleEnabled) {
                activity.setInviteFriendsOrSubscribeButton(
                    MainActivity.InviteFriendsOrSubscribeButton.Lifestyle, false)
            } else {
                activity.setInviteFriendsOrSubscribeButton(
                    MainActivity.InviteFriendsOrSubscribeButton.InviteFriends)
            }
        } else {
            // With no weekly drop data yet, only the lifestyle button or no button is offered.
            val button: MainActivity.InviteFriendsOrSubscribeButton = if (getConfig().isLifestyleEnabled) {
                MainActivity.InviteFriendsOrSubscribeButton.Lifestyle
            } else {
                MainActivity.InviteFriendsOrSubscribeButton.None
            }
            activity.setInviteFriendsOrSubscribeButton(button, false)
        }

        updateTimer()
    }

    /**
     * Replaces any running timer, so repeated weekly drop updates never leave two timers checking
     * the same expiry.
     */
    private fun updateTimer() {
        cancelTimer()
        if (inviteFriendsOrSubscribeSubscriptionEndTime != null) {
            inviteFriendsOrSubscribeTimer = Timer()
            inviteFriendsOrSubscribeTimer!!.schedule({ tick() }, 1000)
        }
    }

    /**
     * The !! relies on updateTimer creating a timer only when an end time is set. Once the offer
     * expires, the button falls back to invite friends and the timer is dropped.
     */
    private fun tick() {
        if (inviteFriendsOrSubscribeSubscriptionEndTime!!.isExpired()) {
            activity.setInviteFriendsOrSubscribeButton(
                MainActivity.InviteFriendsOrSubscribeButton.InviteFriends, false)
            cancelTimer()
        }
    }

    override fun onStop() {
        super.onStop()

        // Nothing shown here restarts the timer. Only the next updateWeeklyDropProducts call
        // schedules it again, because updateTimer has no other caller.
        cancelTimer()
    }

    private fun cancelTimer() {
        if (inviteFriendsOrSubscribeTimer != null) {
            inviteFriendsOrSubscribeTimer!!.cancel()
            inviteFriendsOrSubscribeTimer = null
        }
    }

    override fun moveToProduct(
        product: ProductInStore,
        imageView: ImageView,
        productCategoryId: Long?,
        productCategoryName: String?,
        source: WebClient.OrderOrSubscriptionSource,
        isNewUser: Boolean,
        isStickerCollectable: Boolean,
        coffeeStickersCount: Int?,
        buy2ItemsDiscountInDollars: Int?,
        buy2ItemsProductsInCart: Int?) {

        // Ignored when a product is already open in the current stack, so a repeated tap does not
        // add a second product screen.
        if (activity.findFragmentByTagInCurrentStackNullable("product") == null) {
            val fragment = ProductFragment()
            fragment.setImageView(imageView)
            val fragmentArguments = Bundle()
            fragmentArguments.putParcelable("product", ProductInStore.ProductInStoreParcelable(product))
            // The product screen always starts at the first image.
            fragmentArguments.putInt("currentProductImage", 0)
            // When the category is unknown, categoryId is left out of the bundle rather than
            // written as 0.
            if (productCategoryId != null) {
                fragmentArguments.putLong("categoryId", productCategoryId)
            }
            fragmentArguments.putString("categoryName", productCategoryName)
            fragmentArguments.putParcelable("productSource", source)
            fragmentArguments.putBoolean("isNewUser", isNewUser)
            fragmentArguments.putBoolean("isCoffeeProduct", isStickerCollectable)
            if (coffeeStickersCount != null) {
                fragmentArguments.putInt("coffeeStickersCount", coffeeStickersCount)
            }
            // The two buy-2-items values travel together. A discount without a products-in-cart
            // count throws at the !!.
            if (buy2ItemsDiscountInDollars != null) {
                fragmentArguments.putInt("buy2ItemsDiscountInDollars", buy2ItemsDiscountInDollars)
                fragmentArguments.putInt("buy2ItemsProductsInCart", buy2ItemsProductsInCart!!)
            }

            fragment.arguments = fragmentArguments

            activity.addFragment(fragment, "product")
        }
    }

    /**
     * Removes the delivery screen and reattaches whatever it covered, first match wins:
     * buy_2_items, subscription_bundle, cart, product with its stack root, or the root alone.
     * Example: on the catalog stack with a product open, the category is attached first, then the
     * product.
     */
    override fun moveFromDeliveryAddress() {
        activity.removeFragment(activity.findFragmentByTagInCurrentStack("delivery"))

        if (getActivity().findFragmentByTagInCurrentStackNullable("buy_2_items") != null) {
            activity.attachFragment(activity.findFragmentByTagInCurrentStack("buy_2_items"))
        } else if (getActivity().findFragmentByTagInCurrentStackNullable("subscription_bundle") != null) {
            activity.attachFragment(activity.findFragmentByTagInCurrentStack("subscription_bundle"))
        } else if (getActivity().findFragmentByTagInCurrentStackNullable("cart") != null) {
            activity.attachFragment(activity.findFragmentByTagInCurrentStack("cart"))
        } else if (getActivity().findFragmentByTagInCurrentStackNullable("product") != null) {
            // The root is reattached before the product, restoring both screens in stack order.
            // Stacks other than catalog, home and coffee_card get only the product back.
            when (activity.getCurrentFragmentStackTag()) {
                "catalog" -> {
                    activity.attachFragment(activity.findFragmentByTagInCurrentStack("category"))
                }
                "home" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("store"))
                "coffee_card" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("coffee_card"))
            }
            activity.attachFragment(activity.findFragmentByTagInCurrentStack("product"))
        } else {
            when (activity.getCurrentFragmentStackTag()) {
                "catalog" -> {
                    activity.attachFragment(activity.findFragmentByTagInCurrentStack("category"))
                }
                "home" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("store"))
                "coffee_card" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("coffee_card"))
            }
        }
    }

    override fun moveToDeliveryAddress() {
        activity.detachFragmentsFromCurrentStack()
        activity.addFragment(DeliveryAddressFragment(), "delivery")
    }

    override fun moveToCheckoutFromDeliveryAddress() {
        // Searches all fragments, not only the current stack, for buy_2_items to choose the
        // spin-and-win checkout.
        if (activity.findFragmentByTag("buy_2_items") as Buy2ItemsFragment? == null) {
            moveForward(CheckoutFragment(), "checkout")
        } else {
            moveForward(SpinAndWinCheckoutFragment(), "spin_and_win_checkout")
        }
    }

    override fun moveBackFromSpinAndWinCheckout(isPaid: Boolean, isCreateSubscription: Boolean) {
        // A paid spin-and-win order cleans up the flow and then always uses the cart as the
        // subscription source, with no bundle offer.
        if (isPaid) {
            moveToStoreFromCheckoutAfterPayment()
            if (isCreateSubscription) {
                launchSubscriptionAfterOrderCreated(SubscriptionsAfterOrder.Annual, true, false)
            } else {
                MainFragmentOld.showOrderSuccessDialog(activity, this)
            }
        } else {
            moveBackFromCheckout()
        }
    }

    /**
     * Paid orders clean up and then either open the annual subscription screen or show the order
     * success dialog. Dismissing that dialog continues the chain in onOrderCreatedDialogDismissed.
     */
    override fun moveBackFromCheckout(
        isPaid: Boolean,
        isCreateSubscription: Boolean,
        subscriptionFromCart: Boolean,
        isBundleOfferAvailable: Boolean) {

        if (isPaid) {
            moveToStoreFromCheckoutAfterPayment()
            if (isCreateSubscription) {
                launchSubscriptionAfterOrderCreated(SubscriptionsAfterOrder.Annual, subscriptionFromCart, isBundleOfferAvailable)
            } else {
                MainFragmentOld.showOrderSuccessDialog(activity, this)
            }
        } else {
            moveBackFromCheckout()
        }
    }

    /**
     * Without a delivery screen, the checkout is removed at once and the catalog or home root is
     * reattached; other stacks reattach nothing here. With a delivery screen, it animates back to
     * it instead.
     */
    fun moveBackFromCheckout() {
        if (activity.findFragmentByTagInCurrentStackNullable("delivery") as DeliveryAddressFragment? == null) {
            activity.removeFragment(activity.findFragmentByTagInCurrentStack("checkout"))

            when (activity.getCurrentFragmentStackTag()) {
                "catalog" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("category"))
                "home" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("store"))
            }
        } else {
            moveBackward(false)
        }
    }

    override fun moveToCoffeeCardCheckoutSuccessFromCheckout() {
        // Passing true marks the checkout as removed rather than detached when the success screen
        // slides in.
        moveForward(CoffeeCardCheckoutSuccessFragment(), "coffee_card_checkout_success", true)
    }

    /**
     * Removes every checkout-flow screen that is present, in any combination, then reattaches the
     * stack root. The catalog stack prefers an open category over the catalog itself.
     */
    private fun moveToStoreFromCheckoutAfterPayment() {
        (activity.findFragmentByTagInCurrentStackNullable("product") as ProductFragment?)?.let {
            activity.removeFragment(it)
        }
        (activity.findFragmentByTagInCurrentStackNullable("delivery") as DeliveryAddressFragment?)?.let {
            activity.removeFragment(it)
        }
        (activity.findFragmentByTagInCurrentStackNullable("checkout") as CheckoutFragment?)?.let {
            activity.removeFragment(it)
        }
        (activity.findFragmentByTagInCurrentStackNullable("buy_2_items") as Buy2ItemsFragment?)?.let {
            activity.removeFragment(it)
        }
        (activity.findFragmentByTagInCurrentStackNullable("spin_and_win_checkout") as SpinAndWinCheckoutFragment?)?.let {
            activity.removeFragment(it)
        }
        (activity.findFragmentByTagInCurrentStackNullable("subscription_bundle") as SubscriptionBundleFragment?)?.let {
            activity.removeFragment(it)
        }

        when (activity.getCurrentFragmentStackTag()) {
            "home" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("store"))
            "catalog" -> {
                val categoryFragment = activity.findFragmentByTagInCurrentStackNullable("category")
                if (categoryFragment != null) {
                    activity.attachFragment(categoryFragment)
                } else {
                    activity.attachFragment(activity.findFragmentByTagInCurrentStack("catalog"))
                }
            }
            "cart" -> onHomeClicked(false)
        }
    }

    /**
     * Differs from the checkout cleanup: an open product is kept and reattached over the root, and
     * the cart stack reattaches the cart instead of moving to Home.
     */
    private fun moveToStoreFromSubscriptionBundleAfterPayment() {
        (activity.findFragmentByTagInCurrentStackNullable("delivery") as DeliveryAddressFragment?)?.let {
            activity.removeFragment(it)
        }
        (activity.findFragmentByTagInCurrentStackNullable("checkout") as CheckoutFragment?)?.let {
            activity.removeFragment(it)
        }
        (activity.findFragmentByTagInCurrentStackNullable("subscription_bundle") as SubscriptionBundleFragment?)?.let {
            activity.removeFragment(it)
        }

        when (activity.getCurrentFragmentStackTag()) {
            "home" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("store"))
            "catalog" -> {
                val categoryFragment = activity.findFragmentByTagInCurrentStackNullable("category") as CategoryFragment?
                if (categoryFragment != null) {
                    activity.attachFragment(categoryFragment)
                } else {
                    activity.attachFragment(activity.findFragmentByTagInCurrentStack("catalog"))
                }
            }
            "cart" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("cart"))
        }
        (activity.findFragmentByTagInCurrentStackNullable("product") as ProductFragment?)?.let {
            activity.attachFragment(it)
        }
    }

    /**
     * The success screen is removed first, then the rest of the flow, and the user always lands on
     * Home.
     */
    fun moveToStoreFromCoffeeCardCheckoutSuccess() {
        activity.removeFragment(activity.findFragmentByTagInCurrentStack("coffee_card_checkout_success"))
        moveToStoreFromCheckoutAfterPayment()
        onHomeClicked(false)
    }

    /**
     * For track-order, the permission dialog is tried first. When it is shown, the chain continues
     * from its listener callbacks. When it is not needed, the chain goes straight to the bonus
     * step.
     */
    override fun moveToStoreFromSubscriptionBundle(isTrackOrder: Boolean) {
        moveToStoreFromSubscriptionBundleAfterPayment()
        if (isTrackOrder) {
            if (!notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired()) {
                showSpinAndWinBonusesDialogIfRequired()
            }
        }
    }

    /**
     * When isSubscribe is true, both the discount and the price must be non-null, or the !!
     * throws.
     */
    override fun moveToStoreFromSubscriptionBundleAfterOrderPayment(
        isSubscribe: Boolean,
        premiumSubscriptionDeliveryDiscount: Int?,
        premiumSubscriptionProductPrice: BigDecimal?,
        currency: Currency) {

        moveToStoreFromSubscriptionBundleAfterPayment()
        if (isSubscribe) {
            MainFragmentOld.showOrderPlusSubscriptionSuccessDialog(
                activity,
                premiumSubscriptionDeliveryDiscount!!,
                premiumSubscriptionProductPrice!!,
                currency,
                this)
        } else {
            MainFragmentOld.showOrderSuccessDialog(activity, this)
        }
    }

    override fun moveToStoreFromCheckoutAfterOrderPayment(
        isSubscribe: Boolean,
        isSubscribeFree: Boolean,
        premiumSubscriptionDeliveryDiscount: Int?,
        premiumSubscriptionProductPrice: BigDecimal?,
        currency: Currency,
        isBundleOrderFromCart: Boolean,
        isBundleOfferAvailable: Boolean,
        spinAndWinBonusPoints: Int) {

        // Stored before any dialog appears, so the chain can offer these points once the success
        // dialog or subscription screen is closed.
        this.spinAndWinBonusPoints = spinAndWinBonusPoints

        moveToStoreFromCheckoutAfterPayment()
        // Priority: a paid subscription shows the combined success dialog, a free one opens the
        // annual subscription screen, otherwise the plain order success dialog.
        if (isSubscribe) {
            MainFragmentOld.showOrderPlusSubscriptionSuccessDialog(
                activity,
                premiumSubscriptionDeliveryDiscount!!,
                premiumSubscriptionProductPrice!!,
                currency,
                this)
        } else if (isSubscribeFree) {
            launchSubscriptionAfterOrderCreated(
                SubscriptionsAfterOrder.Annual,
                isBundleOrderFromCart,
                isBundleOfferAvailable)
        } else {
            MainFragmentOld.showOrderSuccessDialog(activity, this)
        }
    }

    override fun moveToStoreFromCheckoutAfterSubscriptionOrderPayment(
        subscriptionsAfterOrder: SubscriptionsAfterOrder?,
        premiumDiscount: BigDecimal,
        currency: Currency,
        premiumSubscriptionDeliveryDiscount: Int,
        isBundleOrderFromCart: Boolean,
        spinAndWinBonusPoints: Int) {

        this.spinAndWinBonusPoints = spinAndWinBonusPoints

        moveToStoreFromCheckoutAfterPayment()
        // A null choice shows the subscription order success dialog. Otherwise the chosen
        // subscription screen opens, never with the bundle offer.
        if (subscriptionsAfterOrder == null) {
            MainFragmentOld.showSubscriptionOrderSuccessDialog(
                activity,
                premiumDiscount,
                currency,
                this)
        } else {
            launchSubscriptionAfterOrderCreated(
                subscriptionsAfterOrder,
                isBundleOrderFromCart,
                false)
        }
    }

    /**
     * Opens the chosen subscription activity for a result. The request codes let onActivityResult
     * show the subscribed dialog, the bundle screen or the dialog chain.
     */
    private fun launchSubscriptionAfterOrderCreated(subscriptionAfterOrder: SubscriptionsAfterOrder,
                                                    isOrderFromCart: Boolean,
                                                    isBundleOfferAvailable: Boolean) {
        val source = if (isOrderFromCart) {
            WebClient.OrderOrSubscriptionSource.Cart
        } else {
            // For an order not placed from the cart, the product order's source must already be
            // set, or the !! throws.
            App.injector.checkout.orderCreateForProduct.currentProductSource!!
        }

        if (subscriptionAfterOrder == SubscriptionsAfterOrder.Annual) {
            startActivityForResult(
                Intent(getContext(), SubscriptionsAnnualActivity::class.java)
                    .putExtra("source", source as Parcelable)
                    .putExtra("isBundleOfferAvailable", isBundleOfferAvailable),
                Requests.REQUEST_SUBSCRIPTION_ANNUAL_AFTER_ORDER
            )
        } else if (subscriptionAfterOrder == SubscriptionsAfterOrder.Trial) {
            startActivityForResult(
                Intent(getContext(), SubscriptionTrialActivity::class.java)
                    .putExtra("source", source as Parcelable),
                Requests.REQUEST_SUBSCRIPTION_TRIAL_AFTER_ORDER
            )
        } else if (subscriptionAfterOrder == SubscriptionsAfterOrder.Expensive) {
            startActivityForResult(
                Intent(getContext(), SubscriptionActivity::class.java)
                    .putExtra("source", source as Parcelable),
                Requests.REQUEST_SUBSCRIPTION_EXPENSIVE_AFTER_ORDER
            )
        }

        // Applied once after whichever activity was started, so the subscription screen appears
        // without a transition.
        Router.animateStartFinishActivityNoAnimation(activity)
    }

    override fun moveBackFromCheckoutLifestyle() {
        activity.removeFragment(activity.findFragmentByTagInCurrentStack("lifestyle_checkout"))
        activity.attachFragment(activity.findFragmentByTagInCurrentStack("lifestyle"))
    }

    override fun moveToLifestyleFromLifestyleCheckoutAfterPayment() {
        // The lifestyle screen is reattached first, so its presenter handles onOrderCreated while
        // back in the stack.
        moveBackFromCheckoutLifestyle()
        ((activity.findFragmentByTagInCurrentStack("lifestyle") as LifestyleFragment)
            .presenter as LifestylePresenterInterface).onOrderCreated()
    }

    /**
     * If the track-order permission dialog is shown, its callbacks continue the chain later.
     * Otherwise the chain goes straight to the bonus step.
     */
    override fun onOrderCreatedDialogDismissed() {
        if (!notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired()) {
            showSpinAndWinBonusesDialogIfRequired()
        }
    }

    /**
     * The permission request is tried only when a subscription was just created. In every other
     * case the chain goes straight to the bonus step.
     */
    override fun onSubscriptionWithoutOrderDialogDismissed(isCreateSubscription: Boolean) {
        if (isCreateSubscription) {
            if (notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired()) {
                return
            }
        }

        showSpinAndWinBonusesDialogIfRequired()
    }

    /**
     * Last step of the chain. Clearing the points here means a later chain will not offer the same
     * bonus again.
     */
    private fun showRateUsDialogIfRequired() {
        rateUsFeature.showRateUsDialog(false, Analytics.RatingSource.Main)
        spinAndWinBonusPoints = 0
    }

    /**
     * Example: after an order with 50 bonus points, the bonus dialog shows; dismissing it triggers
     * rate us and resets the points to 0. With 0 points, rate us is shown at once.
     */
    private fun showSpinAndWinBonusesDialogIfRequired() {
        if (spinAndWinBonusPoints != 0) {
            spinAndWinBonusPointsFeature.showYouReceivedBonusPointsDialog(spinAndWinBonusPoints)
        } else {
            showRateUsDialogIfRequired()
        }
    }

    /**
     * The onboarding and referral dialogs, on spend or dismiss, both end with the
     * notification-permission request that onViewCreationFinished otherwise shows directly.
     */
    override fun onInviteFriendsOnboardingSpendClicked() {
        notificationsPermissionFeature.showPermissionsRequestDialogIfRequired()
        scrollToInviteFriendsCategory()
        getAnalytics().inviteFriendsOnboardingDialogSpendClicked()
    }

    override fun onInviteFriendsOnboardingDialogDismissed() {
        notificationsPermissionFeature.showPermissionsRequestDialogIfRequired()
    }

    override fun onInviteFriendsReferralRegisteredSpendClicked() {
        notificationsPermissionFeature.showPermissionsRequestDialogIfRequired()
        scrollToInviteFriendsCategory()
        getAnalytics().inviteFriendsReferralRegisteredDialogSpendClicked()
    }

    override fun onInviteFriendsReferralRegisteredDialogDismissed() {
        notificationsPermissionFeature.showPermissionsRequestDialogIfRequired()
    }

    /**
     * The home stack is cut back to its store root before scrolling, because the scroll looks up
     * store in the current stack.
     */
    private fun onNotificationsPermissionDialogSpendClicked() {
        activity.setFragmentStackRemoveUntilRoot("home", "store")
        scrollToInviteFriendsCategory()
        activity.selectTab(MainActivity.Tab.Home)
    }

    override fun onProfileSpendClicked() {
        // Profile sits on top of the current stack, so it is removed before that stack switches to
        // Home.
        activity.removeFragment(activity.findFragmentByTagInCurrentStack("profile"))
        onNotificationsPermissionDialogSpendClicked()
    }

    /**
     * Requires the current stack to hold the store fragment, so callers first make Home current.
     */
    private fun scrollToInviteFriendsCategory() {
        ((activity.findFragmentByTagInCurrentStack("store") as StoreFragment)
            .presenter as StorePresenterInterface).scrollToInviteFriendsCategory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first matching branch runs. A non-OK result for the plain subscription requests
        // falls through and does nothing.
        when {
            (requestCode == Requests.REQUEST_SUBSCRIPTION || requestCode == Requests.REQUEST_SUBSCRIPTION_ANNUAL_INVITE_FRIENDS) && resultCode == Activity.RESULT_OK -> {
                // An OK result must carry extras with deliveryDiscountPercent, or the !! throws.
                val bundle = data!!.extras!!
                MainFragmentOld.showSubscriptionPremiumSubscribedWithoutOrderDialog(
                    activity,
                    false,
                    bundle.getInt("deliveryDiscountPercent"),
                    this)
            }
            requestCode == Requests.REQUEST_SUBSCRIPTION_ANNUAL_AFTER_ORDER ||
                    requestCode == Requests.REQUEST_SUBSCRIPTION_TRIAL_AFTER_ORDER ||
                    requestCode == Requests.REQUEST_SUBSCRIPTION_EXPENSIVE_AFTER_ORDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    val bundle = data!!.extras!!

                    MainFragmentOld.showSubscriptionPremiumSubscribedWithoutOrderDialog(
                        activity,
                        true,
                        bundle.getInt("deliveryDiscountPercent"),
                        this)
                } else {
                    // A non-OK after-order result must still carry extras. isBundleOfferAvailable
                    // then chooses between the after-order bundle screen and the permission and
                    // bonus chain.
                    val bundle = data!!.extras!!
                    if (bundle.getBoolean("isBundleOfferAvailable")) {
                        moveToSubscriptionBundle(true)
                    } else {
                        if (!notificationsPermissionFeature.showPermissionsRequestTrackOrderDialogIfRequired()) {
                            showSpinAndWinBonusesDialogIfRequired()
                        }
                    }
                }
            }
            requestCode == Requests.REQUEST_WEEKLY_DROP -> {
                // Runs on any weekly drop result. The scroll to invite friends needs data that
                // carries the flag.
                invalidateOptionsMenu()
                if (data != null && data.getBooleanExtra("isScrollToInviteFriendsCategory", false)) {
                    onNotificationsPermissionDialogSpendClicked()
                }
            }
        }
    }

    override fun moveToStoreFromSubscriptionLifetime() {
        // Removes the lifetime screen before the redirect, so the subscription stack no longer
        // shows it when Home takes over.
        activity.removeFragment(activity.findFragmentByTagInCurrentStack("subscription_lifetime"))
        onHomeClicked(false)
    }

    /**
     * Leaves the lifetime screen first, then shows the subscribed dialog with the discount and the
     * same false flag as the non-after-order results in onActivityResult.
     */
    override fun moveToStoreAfterSubscriptionLifetime(deliveryDiscountPercent: Int) {
        moveToStoreFromSubscriptionLifetime()

        MainFragmentOld.showSubscriptionPremiumSubscribedWithoutOrderDialog(
            activity,
            false,
            deliveryDiscountPercent,
            this)
    }

    private fun createStoreFragment(): BaseFragment {
        return StoreFragment()
    }

    override fun onResume() {
        super.onResume()
        rateUsFeature.onResume()
    }

    /**
     * Slides a new screen in from the right over the current top fragment. That fragment is marked
     * removed when isRemove is true, otherwise detached. A top fragment must exist, or the !!
     * throws.
     */
    private fun moveForward(fragment: BaseFragment, tag: String, isRemove: Boolean = false) {
        setAnimatingScreenMove(true)

        val fragmentCurrent = activity.getTopFragmentOnCurrentStack()
        if (isRemove) {
            fragmentCurrent!!.markAsRemoved()
        } else {
            fragmentCurrent!!.markAsDetached()
        }
        // The outgoing screen scrolls smoothly to the top with its scrollbar hidden while it
        // animates away.
        val scrollViewCurrent = fragmentCurrent.getScrollNullable() as NestedScrollView?
        if (scrollViewCurrent != null) {
            scrollViewCurrent.isVerticalScrollBarEnabled = false
            scrollViewCurrent.smoothScrollTo(0, 0)
        }

        // The animation starts only once the new fragment's view exists. That view is placed one
        // container width to the right; for a 1080-pixel container it starts at translationX 1080.
        // The listener gets progress from 0 to 1 over 300 ms, along with both fragments, the
        // width, this presenter and isRemove.
        fragment.setOnEnterListener {
            val fragmentLayoutWidth = activity.viewContentFragments.width
            fragment.view!!.translationX = fragmentLayoutWidth.toFloat()

            ValueAnimatorWithData.ofFloat(
                300L,
                MainPresenterMoveForwardListener(
                    fragmentCurrent,
                    fragmentLayoutWidth,
                    fragment,
                    this,
                    isRemove
                ),
                0f, 1f
            )
                .start()
        }

        // The fragment is added only after its enter listener is set, so the listener is in place
        // when its view appears.
        activity.addFragment(fragment, tag)
    }

    /**
     * Slides the current top fragment out and the one beneath it in from the left. The current
     * fragment is always marked removed, so the stack must hold at least two fragments.
     */
    fun moveBackward(animateToCurrentBackStackRoot: Boolean = false) {
        setAnimatingScreenMove(true)

        val fragmentCurrent = activity.getTopFragmentOnCurrentStack()
        fragmentCurrent!!.markAsRemoved()
        val fragmentCurrentScrollView = fragmentCurrent.getScrollNullable() as NestedScrollView?
        if (fragmentCurrentScrollView != null) {
            fragmentCurrentScrollView.isVerticalScrollBarEnabled = false
            fragmentCurrentScrollView.smoothScrollTo(0, 0)
        }

        val stack = activity.getCurrentFragmentStack()!!
        // The first element from the descending iterator is the current top and is skipped. The
        // next one is the fragment being returned to.
        var iterator = stack.descendingIterator()
        iterator.next()
        val fragment = iterator.next() as BaseFragment

        val fragmentScrollView = fragment.getScrollNullable() as NestedScrollView?

        fragment.setOnEnterListener {
            val fragmentLayoutWidth = activity.viewContentFragments.width
            // The returning screen starts one container width to the left, the mirror of
            // moveForward.
            fragment.view!!.translationX = -fragmentLayoutWidth.toFloat()

            ValueAnimatorWithData.ofFloat(
                300L,
                MainPresenterMoveBackwardListener(
                    fragmentCurrent,
                    fragmentLayoutWidth,
                    fragment,
                    this,
                    fragmentScrollView),
                0f, 1f)
                .start()
        }

        activity.attachFragment(fragment)
        // The returning screen jumps to its top at once, while the outgoing one scrolls smoothly.
        if (fragmentScrollView != null ) {
            fragmentScrollView.scrollTo(0, 0)
        }
    }

    fun onNewFeatureChanged() {}

    override fun onCurrencyChanged() {
    }

    override fun showSpinAndWinDialog(
        fromCart: Boolean,
        bonusPoints: Int,
        spinsCount: Int,
        source: Analytics.SpinAndWinSource) {

        spinAndWinFeature.showDialog(fromCart, bonusPoints, spinsCount, source)
    }

    override fun moveToBuy2Items() {
        // The current stack's fragments are detached, not removed, so closeBuy2Items can reattach
        // the stack root.
        activity.detachFragmentsFromCurrentStack()
        activity.addFragment(Buy2ItemsFragment(), "buy_2_items")
    }

    /**
     * Removes an open product and the buy-2-items screen, then reattaches the root. An open
     * category on the catalog stack is preferred over the catalog. The cart stack gets nothing
     * reattached here.
     */
    override fun closeBuy2Items() {
        (activity.findFragmentByTagInCurrentStackNullable("product") as ProductFragment?)?.let {
            activity.removeFragment(it)
        }
        activity.removeFragment(activity.findFragmentByTagInCurrentStack("buy_2_items"))

        when (activity.getCurrentFragmentStackTag()) {
            "coffee_card" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("coffee_card"))
            "home" -> activity.attachFragment(activity.findFragmentByTagInCurrentStack("store"))
            "catalog" -> {
                val categoryFragment = activity.findFragmentByTagInCurrentStackNullable("category")
                if (categoryFragment != null) {
                    activity.attachFragment(categoryFragment)
                } else {
                    activity.attachFragment(activity.findFragmentByTagInCurrentStack("catalog"))
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // A back press while the cart dim is visible only hides the dim and offers the permission
        // request; any other back press goes to the base presenter.
        return if (activity.isCartDimVisible()) {
            activity.setCartDimVisibility(false)
            onCartDimHidden()
            false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCartDimHidden() {
        notificationsPermissionFeature.showPermissionsRequestDialogIfRequired()
    }

    override fun animateConfetti() {
        activity.animateConfetti()
    }

    override fun isToolbarAsActionBarEnabled() = false

    /**
     * Null passes through unchanged from lifestyle.isSubscribed().
     */
    override fun isLifestyleSubscribed(): Boolean? {
        return lifestyle.isSubscribed()
    }

    /**
     * The first match wins: a progress state in the permission or email feature shows the small
     * dialog. Otherwise the first attached fragment whose presenter wants small or full progress
     * decides. Example: if the first attached presenter wants full and a later one wants small,
     * the full dialog with its message is shown. Only when nothing asks for progress is it hidden.
     */
    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        if (notificationsPermissionFeature.isProgressVisible() ||
                subscriptionEmailFeature.isProgressVisible) {
            getActivity().setProgressDialogSmallVisibility(true)
            return
        }

        for (fragment in activity.getAttachedFragments()) {
            if (fragment.presenter.isProgressDialogSmallVisible()) {
                getActivity()
                    .setProgressDialogSmallVisibility(true)
                return
            } else if (fragment.presenter.isProgressDialogFullVisible()) {
                getActivity()
                    .setProgressDialogFullVisibility(true, fragment.presenter.progressDialogFullMessage)
                return
            }
        }

        activity.hideProgressDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Among the features, only Google Pay writes state here; the others are given
        // savedInstanceState when they are built.
        googlePayFeature.onSaveInstanceState(outState)
    }

    override fun isContentViewHiddenInitial() = false
}
