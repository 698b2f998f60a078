/*
 * Drives a screen that offers a weekly premium in-app subscription by combining three shared
 * requests taken from App.injector: the billing wrapper, the server's subscription plans and the
 * server-side subscription creation. Their listener callbacks feed updateView and the progress
 * methods. From there the presenter shows a price, asks for an app update, restores a billing
 * purchase on the server, or sends the activity to the store when the user is already subscribed.
 * A try-now tap sets isSubscribeClicked and launches the billing flow. That flag, kept across
 * recreation, picks the progress dialog and the analytics event for a successful creation.
 * onCreate must run first, because it assigns every lateinit field.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.os.Bundle
import com.android.billingclient.api.ProductDetails
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.view.SubscriptionPremiumInAppFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.SubscriptionPlans
import me.ralverex.ralverex.features.shop.model.InAppBilling
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionPremiumInAppPresenter : BaseFragmentPresenter(),
    SubscriptionPremiumInAppPresenterInterface {

    companion object {
        /**
         * Bundle key that carries isSubscribeClicked across instance state restoration.
         */
        private const val SAVED_STATE_IS_SUBSCRIBE_CLICKED = "isSubscribeClicked"
    }

    private lateinit var fragment: SubscriptionPremiumInAppFragment

    private lateinit var inAppBilling: InAppBilling

    private lateinit var subscriptionPlansRequest: SubscriptionPlans
    private lateinit var subscriptionCreate: SubscriptionCreate

    /**
     * Set by a try-now tap and cleared when a creation request succeeds or fails, or when
     * updateView starts an automatic restore; false therefore marks a creation that was not
     * started by the user.
     */
    private var isSubscribeClicked = false

    /**
     * Needs a non-null answer from the plans request, a ready billing client and at least one
     * weekly offer.
     */
    override fun isContentVisible() = subscriptionPlansRequest.isSubscribed() != null &&
            inAppBilling.isReady &&
            isPlanExists()

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        val initialProgressVisible: Boolean

        // While the plans request has no answer yet and is loading, the initial spinner shows
        // whatever the billing state; otherwise it shows only while billing initializes and
        // content is still hidden.
        if (subscriptionPlansRequest.isSubscribed() == null && subscriptionPlansRequest.isUpdating()) {
            initialProgressVisible = true
        } else {
            initialProgressVisible = isContentVisible().not() && inAppBilling.isInitializing
        }

        setInitialProgressVisibility(initialProgressVisible)
    }

    /**
     * A creation started automatically gets only the small dialog; a user-started one gets the
     * full dialog below, so the two never show together.
     */
    override fun isProgressDialogSmallVisible(): Boolean {
        return isSubscribeClicked.not() && subscriptionCreate.isUpdating()
    }

    override fun getProgressDialogFullMessage(): String {
        return fragment.getString(R.string.checkout_payment_processing)
    }

    override fun isProgressDialogFullVisible(): Boolean {
        return isSubscribeClicked && subscriptionCreate.isUpdating()
    }

    /**
     * Despite their names, both isPremiumWeekly calls return offer details or null, and either
     * offer counts as a plan.
     */
    private fun isPlanExists(): Boolean {
        return inAppBilling.isPremiumWeeklyPlanWithTrialAvailable() != null
                || inAppBilling.isPremiumWeeklyPlanWithoutTrialAvailable() != null
    }

    /**
     * Prefers the trial offer when both offers are available.
     */
    private fun getCurrentPlan(): ProductDetails.SubscriptionOfferDetails? {
        return inAppBilling.isPremiumWeeklyPlanWithTrialAvailable()
            ?: inAppBilling.isPremiumWeeklyPlanWithoutTrialAvailable()
    }

    /**
     * The offer is compared by equality with the current trial offer, so any other offer reads its
     * price from phase 0.
     */
    private fun getPricingPhase(
        subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails,
    ): ProductDetails.PricingPhase {
        // The trial plan's paid phase follows its trial phase
        return if (subscriptionOfferDetails == inAppBilling.isPremiumWeeklyPlanWithTrialAvailable()) {
            subscriptionOfferDetails.pricingPhases.pricingPhaseList[1]
        } else {
            subscriptionOfferDetails.pricingPhases.pricingPhaseList[0]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter works only with SubscriptionPremiumInAppFragment, and any other fragment
        // makes this cast throw.
        fragment = getFragment() as SubscriptionPremiumInAppFragment

        if (savedInstanceState != null) {
            // After recreation mid-purchase, the restored flag keeps the full dialog and the
            // subscribe analytics.
            isSubscribeClicked = savedInstanceState.getBoolean(SAVED_STATE_IS_SUBSCRIBE_CLICKED)
        }

        inAppBilling = App.injector.inAppBilling

        subscriptionPlansRequest = App.injector.subscriptions.subscriptionPlans
        subscriptionCreate = App.injector.subscriptions.subscriptionCreatePremiumInApp

        // The billing and plans listeners handle events the same way: a settled request
        // re-evaluates the view, and errors show a retry only while content is hidden, with the
        // retry refetching both sources.
        registerRequestListener(inAppBilling, object : RequestBase.Listener {
            override fun onStateUpdatedNotUpdating() {
                updateView()
            }

            override fun onError(error: RequestError) {
                if (isContentVisible().not()) {
                    fragment.showErrorSnackBarWithRetry(error, isIndefiniteSnackbar()) {
                        requestMinimumContentIfRequired()
                    }
                }
            }

            override fun updateProgress() {
                updateContentAndProgressVisibility()
            }
        })

        registerRequestListener(subscriptionPlansRequest, object : RequestBase.Listener {
            override fun onStateUpdatedNotUpdating() {
                updateView()
            }

            override fun onError(error: RequestError) {
                if (isContentVisible().not()) {
                    fragment.showErrorSnackBarWithRetry(error, isIndefiniteSnackbar()) {
                        requestMinimumContentIfRequired()
                    }
                }
            }

            override fun updateProgress() {
                updateContentAndProgressVisibility()
            }
        })

        registerRequestListener(subscriptionCreate, object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                // Navigation and analytics run only when the server returned subscription data,
                // yet the flag is cleared either way, so the next creation counts as automatic
                // unless the user taps again.
                if (subscriptionCreate.data!!.subscriptionData != null) {
                    (getActivityPresenter() as WeeklyDropPresenterInterface)
                        .moveToStoreAfterPremiumInAppSubscription(subscriptionCreate.data!!.subscriptionData!!.subscription.id)

                    if (isSubscribeClicked) {
                        getAnalytics().subscribedInApp()
                    } else {
                        getAnalytics().subscriptionInAppRestored()
                    }
                }

                isSubscribeClicked = false
            }

            override fun onError(error: RequestError) {
                // The retry repeats the creation with the same false argument that updateView uses
                // for restores.
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) { inAppBilling.requestSubscriptionCreate(false) }

                isSubscribeClicked = false
            }

            override fun updateProgress() {
                updateProgressVisibility()
            }
        })
    }

    override fun onViewAttached() {
        super.onViewAttached()

        (activity as WeeklyDropActivity).updateBottomNavigationBarVisibility(true)

        activity.setSystemUi(false, true)

        // Fetches plans only if none are cached yet.
        requestSubscriptionPlansIfRequired()
    }

    override fun onStart() {
        super.onStart()

        // Each start initializes or refreshes billing, then evaluates the view with whatever state
        // is already cached.
        inAppBilling.initializeOrUpdate()

        updateView()
    }

    override fun getAnalyticsScreenAttributes(): Map<*, *> {
        return getAnalytics().createAttributesForSubscriptionPremiumInAppScreen(fragment.isAfterOrder)
    }

    private fun requestMinimumContentIfRequired() {
        requestSubscriptionPlansIfRequired()
        inAppBilling.initializeOrUpdate()
    }

    private fun requestSubscriptionPlansIfRequired() {
        // Only a missing subscription triggers a fetch, so cached plans are reused.
        if (subscriptionPlansRequest.subscription == null) {
            subscriptionPlansRequest.requestSubscriptionPlans()
        }
    }

    private fun updateView() {
        // The server says not subscribed, billing is ready and holds no premium purchase, but
        // neither weekly offer came back from the store, so nothing can be bought.
        if (subscriptionPlansRequest.isSubscribed() == false
            && inAppBilling.isReady
            && inAppBilling.isSubscribedPremium == false
            && isPlanExists().not()
        ) {
            fragment.showSnackBarWithRetry(
                R.string.subscriptions_app_update_required,
                isIndefiniteSnackbar()
            ) {
                requestMinimumContentIfRequired()
            }
        }

        // Billing holds a premium purchase that the server does not know about, so creation is
        // requested as a restore; the isUpdating check avoids starting a second request while one
        // runs.
        if (subscriptionPlansRequest.isSubscribed() == false
            && inAppBilling.isReady
            && inAppBilling.isSubscribedPremium == true
            && subscriptionCreate.isUpdating().not()
        ) {
            isSubscribeClicked = false

            inAppBilling.requestSubscriptionCreate(false)
        } else if (subscriptionPlansRequest.isSubscribed() == true) {
            (getActivityPresenter() as WeeklyDropPresenterInterface).moveToStore()
        }

        if (inAppBilling.isReady && isPlanExists()) {
            // Mirrors getPricingPhase: a trial offer shows phase 1 and otherwise phase 0 is shown.
            // The !! holds because isPlanExists guaranteed that one offer is non-null.
            val price = with(inAppBilling.isPremiumWeeklyPlanWithTrialAvailable()) {
                if (this != null) {
                    pricingPhases.pricingPhaseList[1].formattedPrice
                } else {
                    inAppBilling.isPremiumWeeklyPlanWithoutTrialAvailable()!!.pricingPhases.pricingPhaseList[0].formattedPrice
                }
            }

            // The second argument tells the fragment whether the price follows a trial.
            fragment.setPlanPrice(price, inAppBilling.isPremiumWeeklyPlanWithTrialAvailable() != null)
        }
    }

    override fun onTryNowClicked() {
        isSubscribeClicked = true

        // Throws if no weekly offer is available at the moment of the tap.
        val currentPlan = getCurrentPlan()!!
        val pricingPhase = getPricingPhase(currentPlan)

        // priceAmountMicros follows the billing library's micro-units, so 4.99 is sent as 4990000.
        getAnalytics().startSubscriptionInApp(
            "premium",
            currentPlan.basePlanId,
            currentPlan.offerId,
            pricingPhase.formattedPrice,
            pricingPhase.priceAmountMicros,
            pricingPhase.priceCurrencyCode,
            currentPlan == inAppBilling.isPremiumWeeklyPlanWithTrialAvailable(),
            fragment.isAfterOrder,
        )

        getAnalytics().subscribeInAppClicked()

        // The outcome arrives through the listeners registered in onCreate, which read the flag
        // set above.
        inAppBilling.launchBillingFlow(activity.getActivity(), currentPlan.offerToken, false)
    }

    override fun onPolicyClicked() {
        CommonUtils.openPolicy(this)
        getAnalytics().policyClicked(Analytics.Source.SubscriptionPremiumInApp, fragment.isAfterOrder)
    }

    override fun onTermsClicked() {
        CommonUtils.openTerms(this)
        getAnalytics().termsClicked(Analytics.Source.SubscriptionPremiumInApp, fragment.isAfterOrder)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in onCreate when the presenter is recreated.
        outState.putBoolean(SAVED_STATE_IS_SUBSCRIBE_CLICKED, isSubscribeClicked)
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
