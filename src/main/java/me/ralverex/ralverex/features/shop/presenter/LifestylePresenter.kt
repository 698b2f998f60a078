/*
 * Runs a subscription screen whose fragment shows a web view: subscribed users get the content URL
 * from the lifestyle data, and others get a locally built HTML paywall priced from the billing
 * offer details. The lifestyle, in-app billing and subscription-create requests each get a
 * listener in onCreate. Their callbacks feed updateLifestyle and updateInAppBilling, which choose
 * what the web view loads and whether to send a billing purchase to the server. The paywall's
 * activate.html link is caught here to launch the billing flow. The saved isSubscribeClicked flag
 * then tells whether the create result is a new purchase or a restore.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView

import com.android.billingclient.api.ProductDetails

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionEmailFeature
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.SubscriptionUnsubscribe
import me.ralverex.ralverex.features.shop.model.InAppBilling
import me.ralverex.ralverex.features.shop.model.Lifestyle
import me.ralverex.ralverex.features.shop.view.LifestyleFragment
import me.ralverex.ralverex.features.shop.view.LifestyleUtils
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class LifestylePresenter : BaseFragmentPresenter(), LifestylePresenterInterface {
    private lateinit var fragment: LifestyleFragment

    private lateinit var lifestyle: me.ralverex.ralverex.features.shop.model.Lifestyle
    private lateinit var inAppBilling: InAppBilling
    private lateinit var subscriptionCreate: SubscriptionCreate
    private lateinit var subscriptionUnsubscribe: SubscriptionUnsubscribe
    private lateinit var subscriptionEmailFeature: SubscriptionEmailFeature

    /**
     * True only from a tap on the paywall's activate link until the create request succeeds or
     * fails; chooses the full or small progress dialog, and the success dialog or restore
     * analytics.
     */
    private var isSubscribeClicked = false
    /**
     * Null until the first updateLifestyle, so the first pass never counts as a subscription state
     * change.
     */
    private var isWasSubscribed: Boolean? = null
    /**
     * Set to false after the paywall HTML is loaded, so loadMainIfRequired loads it at most once
     * for this presenter instance.
     */
    private var isShowMain = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = getFragment() as LifestyleFragment

        // Restored so a purchase started before the activity was recreated is still treated as
        // user-initiated when its create result arrives.
        savedInstanceState?.run {
            isSubscribeClicked = getBoolean(KEY_IS_SUBSCRIBE_CLICKED)
        }

        lifestyle = App.injector.getLifestyle()
        inAppBilling = App.injector.getInAppBilling()
        subscriptionCreate = App.injector.getSubscriptions().subscriptionCreateLifestyleInApp
        subscriptionUnsubscribe = restoreOrCreateViewModel(SubscriptionUnsubscribe::class.java.name) {
            App.injector.getSubscriptions().createUnsubscribe()
        }
        // Success and dismissal of the email dialog need no further handling on this screen.
        subscriptionEmailFeature = SubscriptionEmailFeature(this, savedInstanceState, object: SubscriptionEmailFeature.Listener {
            override fun onEmailAddedSuccess() {}
            override fun onDismissDialog() {}
        })

        // Both updates run on lifestyle changes because the choice of page and the billing checks
        // both read the subscription state held in the lifestyle data.
        registerRequestListener(lifestyle, object : RequestBase.Listener {
            override fun onStateUpdated() {
                updateLifestyle()
                updateInAppBilling()
            }

            override fun onError(error: RequestError) {
                // Errors surface only while nothing is shown; the retry requests lifestyle again
                // if it is missing and re-initializes billing.
                if (!isContentVisible()) {
                    fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestMinimumContentIfRequired() }
                }
            }

            override fun updateProgress() {
                updateContentAndProgressVisibility()
            }
        })

        registerRequestListener(inAppBilling, object : RequestBase.Listener {
            override fun onStateUpdatedNotUpdating() {
                updateInAppBilling()
            }

            override fun onError(error: RequestError) {
                if (!isContentVisible()) {
                    fragment.showErrorSnackBarWithRetry(error, isIndefiniteSnackbar) { requestMinimumContentIfRequired() }
                }
            }

            override fun updateProgress() {
                updateContentAndProgressVisibility()
            }
        })

        registerRequestListener(subscriptionCreate, object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                // Assumes data is present once the create request succeeded.
                val data = subscriptionCreate.data!!

                // Only when the response carries subscription data: after a tap, authorized users
                // get the success dialog and others the email dialog for the new subscription id;
                // without a tap it is logged as a restore.
                data.subscriptionData?.run {
                    if (isSubscribeClicked) {
                        if (App.injector.isAuthorized()) {
                            fragment.showSubscriptionSuccessDialog()
                        } else {
                            subscriptionEmailFeature.showDialog(subscription.id, Analytics.Source.Lifestyle)
                        }
                        analytics.subscribedInApp()
                    } else {
                        analytics.subscriptionInAppRestored()
                    }
                }

                // Reset so that any later create response counts as a restore.
                isSubscribeClicked = false
            }

            override fun onError(error: RequestError) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                    // The retry sends the create request again for the lifestyle purchase held by
                    // billing.
                    inAppBilling.requestSubscriptionCreate(isLifestyle = true)
                }
                isSubscribeClicked = false
            }

            override fun updateProgress() {
                updateProgressVisibility()
            }
        })
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        updateLifestyle()
    }

    override fun isContentVisible(): Boolean {
        // All four must hold. An unsubscribed user with no annual offer never sees content;
        // updateInAppBilling asks them to update the app instead.
        return lifestyle.data != null && fragment.isUrlLoaded && inAppBilling.isReady && (isSubscribed() == true || isPlanExists())
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        setInitialProgressVisibility(isProgressVisible())
    }

    /**
     * The spinner shows during the first lifestyle load, or while billing initializes and no
     * content is visible yet.
     */
    private fun isProgressVisible() = (lifestyle.data == null && lifestyle.isUpdating()) || (!isContentVisible() && inAppBilling.isInitializing)

    private fun isPlanExists() = inAppBilling.isLifestyleAnnualPlanWithoutTrialAvailable() != null

    /**
     * Same lookup as isPlanExists; callers use !! only after isPlanExists returned true.
     */
    private fun getCurrentPlan() = inAppBilling.isLifestyleAnnualPlanWithoutTrialAvailable()

    /**
     * The offer is compared by equality with the with-trial offer. On a match it takes the second
     * pricing phase, otherwise the first. For example, an offer with phases [A, B] shows B's price
     * only if it equals the with-trial offer.
     */
    private fun getPricingPhase(currentPlan: ProductDetails.SubscriptionOfferDetails) = when(currentPlan) {
        inAppBilling.isLifestyleAnnualPlanWithTrialAvailable() -> currentPlan.pricingPhases.pricingPhaseList[1]
        else -> currentPlan.pricingPhases.pricingPhaseList[0]
    }

    /**
     * Background restores (no tap) get the small dialog, and a tapped purchase gets the full one,
     * so the two never show together for the create request.
     */
    override fun isProgressDialogSmallVisible() = (!isSubscribeClicked && subscriptionCreate.isUpdating()) || subscriptionEmailFeature.isProgressVisible

    override fun isProgressDialogFullVisible() = isSubscribeClicked && subscriptionCreate.isUpdating()

    override fun getProgressDialogFullMessage() = fragment.getString(R.string.checkout_payment_processing)
    override fun onOrderCreated() {

    }

    override fun onViewAttached() {
        super.onViewAttached()

        // In MainActivity the app bar is hidden and weekly drop products refreshed; otherwise the
        // host is cast to WeeklyDropActivity only when the store paywall A/B flag is on.
        if (activity is MainActivity) {
            (activity as MainActivity).updateAppBarVisibility(false)
            (activityPresenter as MainPresenterInterface).updateWeeklyDropProducts()
        } else if(abTest.isStorePaywallActive) {
            (activity as WeeklyDropActivity).updateBottomNavigationBarVisibility(true)
        }
        activity.setSystemUi(false, true)

        // FLAG_SECURE blocks screenshots and recent-apps previews while this view is attached;
        // onViewDetached clears it.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        requestLifestyleIfRequired()
        analytics.lifestyleShown(isSubscribed())
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so a purchase made while the screen was away is picked up by
        // updateInAppBilling.
        inAppBilling.initializeOrUpdate()
        updateInAppBilling()
    }

    override fun onViewDetached() {
        super.onViewDetached()

        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun requestMinimumContentIfRequired() {
        requestLifestyleIfRequired()
        inAppBilling.initializeOrUpdate()
    }

    private fun requestLifestyleIfRequired() {
        if (lifestyle.data == null) {
            lifestyle.requestLifestyle()
        }
    }

    private fun updateInAppBilling() {
        // The server reports no subscription, billing has none, and no annual offer exists, so no
        // paywall can be built.
        if (isSubscribed() == false && inAppBilling.isReady && inAppBilling.isSubscribedLifestyle == false && !isPlanExists()) {
            fragment.showSnackBarWithRetry(R.string.subscriptions_app_update_required, isIndefiniteSnackbar) { requestMinimumContentIfRequired() }
        }
        // Billing has an active subscription that the server does not know about yet
        if (isSubscribed() == false && inAppBilling.isReady && inAppBilling.isSubscribedLifestyle == true && !subscriptionCreate.isUpdating()) {
            // A create triggered here is a sync, not a tap; the isUpdating check above stops
            // duplicate create requests while one is in flight.
            isSubscribeClicked = false
            inAppBilling.requestSubscriptionCreate(isLifestyle = true)
        }

        loadMainIfRequired()
    }

    private fun loadMainIfRequired() {
        if (isShowMain && isSubscribed() == false && inAppBilling.isReady && isPlanExists()) {
            val currentPlan = getCurrentPlan()!!
            val pricingPhase = getPricingPhase(currentPlan)
            // The asset folder is given as base URL so relative links in the generated HTML
            // resolve; the second builder argument is 97 for the A/B test group and 90 otherwise.
            fragment.loadData(
                LifestyleUtils.getLifestyleHTML(
                    pricingPhase.formattedPrice,
                    if (App.injector.getAbTest().isTestGroup() == true) 97 else 90
                ),
                "file:///android_asset/lifestyle/index.html"
            )
            // The hint dialog shows only when billing confirms there is no lifestyle subscription.
            if (inAppBilling.isSubscribedLifestyle == false) {
                fragment.showHintDialogIfPossible()
            }
            isShowMain = false
        }
    }

    private fun updateLifestyle() {
        lifestyle.data?.run {
            fun update() {
                if (isSubscribed() == true) {
                    // Assumes subscription is non-null whenever isSubscribed is true.
                    fragment.loadUrl(subscription!!.url)
                } else {
                    loadMainIfRequired()
                }
            }

            // When the state flips between calls, the web view is cleared first, and the new page
            // loads in a later main-thread task rather than in this call. With no lifestyle data
            // at all, the web view is only cleared.
            if (isWasSubscribed != null && isWasSubscribed != isSubscribed()) {
                fragment.clearWebView()
                CommonUtils.postToMainThread { update() }
            } else {
                update()
            }
        } ?: fragment.clearWebView()

        fragment.update()

        // Stored for the change check on the next call.
        isWasSubscribed = isSubscribed()
    }

    override fun isSubscribed() = lifestyle.isSubscribed()

    override fun onPageStarted(url: String) {
        // Counts the paywall as shown for either index page or the asset folder root.
        if (url.contains("index.html") || url.contains("index-2.html") || url == "file:///android_asset/lifestyle/") {
            analytics.lifestyleMainShown()
        }
    }

    /**
     * Returning true keeps the WebView from loading activate.html; every other URL loads normally.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String) = when {
        url.contains("activate.html") -> {
            // Set before the billing flow starts, so the create result is treated as a purchase.
            isSubscribeClicked = true
            val currentPlan = getCurrentPlan()!!
            val pricingPhase = getPricingPhase(currentPlan)

            analytics.startSubscriptionInApp(
                "lifestyle",
                currentPlan.basePlanId,
                currentPlan.offerId,
                pricingPhase.formattedPrice,
                pricingPhase.priceAmountMicros,
                pricingPhase.priceCurrencyCode,
                false,
                false
            )
            analytics.subscribeInAppClicked()
            inAppBilling.launchBillingFlow(activity.getActivity(), currentPlan.offerToken, true)
            true
        }
        else -> false
    }

    /**
     * Returns false after stepping back in the web view history, and true only when the web view
     * has no history left.
     */
    override fun onBackPressed() = if (fragment.canGoBack) {
        fragment.goBack()
        false
    } else {
        true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(KEY_IS_SUBSCRIBE_CLICKED, isSubscribeClicked)
    }

    companion object {
        private const val KEY_IS_SUBSCRIBE_CLICKED = "isSubscribeClicked"
    }

    override fun getHasOptionsMenu() = false
}
