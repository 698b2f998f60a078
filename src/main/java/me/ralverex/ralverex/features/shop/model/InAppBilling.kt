/*
 * Wraps the Play Billing client for two subscription products, "lifestyle" and "premium": it
 * connects, checks that the store supports subscriptions and product details, loads those
 * products' details and the user's current purchases, and starts purchase flows. Client callbacks
 * and query results become jobs queued through sendToChannel, and state changes are applied on the
 * main thread. initializeOrUpdate drives the cycle, and the isInitializing flag blocks a second
 * run until a queued job or an error path clears it. Billing response codes are mapped to network,
 * update-required or unknown errors and logged to analytics.
 */
package me.ralverex.ralverex.features.shop.model

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.CommonUtils

class InAppBilling
    : RequestBase() {

    companion object {
        private const val TRIAL_WEEKLY_3_DAYS_OFFER_ID = "subscription-week-base-plan-3-days-trial"
        private const val TRIAL_ANNUAL_3_DAYS_OFFER_ID = "subscription-year-base-plan-3-days-trial"
    }

    // Persistent flags that this file only ever sets to true, once a purchased subscription of
    // that product is seen; nothing here resets them.
    private val isWasSubscribedLifestylePreference = App.injector.getBooleanPreference("isWasSubscribedLifestyle", false)
    private val isWasSubscribedPremiumPreference = App.injector.getBooleanPreference("isWasSubscribedPremium", false)

    val isWasSubscribedPremium: Boolean get() = isWasSubscribedPremiumPreference.get()

    private val subscriptionCreateLifestyle = App.injector.subscriptions.subscriptionCreateLifestyleInApp
    private val subscriptionCreatePremium = App.injector.subscriptions.subscriptionCreatePremiumInApp

    private var billingClient: BillingClient? = null
    private val scopeIO = CoroutineScope(Dispatchers.IO)
    private val scopeMain = CoroutineScope(Dispatchers.Main)
    // Unlimited capacity, so trySend never fails for lack of room. Each queued job is created lazy
    // and does nothing until it is started by whatever consumes the channel.
    private var channel = Channel<Job>(Channel.UNLIMITED)

    var isConnected = false
        internal set
    var productDetailsLifestyle: ProductDetails? = null
        internal set
    var productDetailsPremium: ProductDetails? = null
        internal set
    var isProductDetailsRetrieved = false
        internal set
    var isSubscribedLifestyle: Boolean? = null
        private set
    var isSubscriptionLifestyleCancelling: Boolean? = null
        private set
    var isSubscribedPremium: Boolean? = null
        private set
    var isSubscriptionPremiumCancelling: Boolean? = null
        private set
    // A false subscription flag still counts. For example, connected, details loaded and
    // isSubscribedLifestyle == false gives true. It stays false while the flag is null, which is
    // the state before the first purchase query and after any reset.
    val isReady: Boolean get() =
        isConnected && isProductDetailsRetrieved && isSubscribedLifestyle != null

    var purchaseLifestyle: Purchase? = null
        internal set
    var purchasePremium: Purchase? = null
        internal set
    // Remembers whether the run in progress is a subscription-only check, so that a later full
    // request can ask that run to fetch product details as well.
    private var isWasOnlySubscriptionCheck = false
    var isNeedToQueryProductDetails = false
        internal set

    var isInitializing = false
        internal set

    init {
        // Hands the job channel to joinAllJobs once, on the main scope, so queued jobs are
        // consumed there.
        scopeMain.launch {
            joinAllJobs(channel)
        }
    }

    // Queues the block as a lazily started job on the channel.
    private fun sendToChannel(block: suspend CoroutineScope.() -> Unit) {
        scopeMain.launch {
            // The lazy job is created inside a main-scope coroutine, so it runs on the main
            // dispatcher. trySend on the unlimited channel queues it without suspending.
            channel.trySend(launch(start = CoroutineStart.LAZY) { block() })
        }
    }

    fun initializeOrUpdate(onlySubscriptionCheck: Boolean = false) {
        // A call made during a run is dropped. For example, calling initializeOrUpdate(true) and
        // then initializeOrUpdate(false) before the first finishes sets
        // isNeedToQueryProductDetails. The running subscription-only job then also queries product
        // details.
        if (isInitializing) {
            if (!onlySubscriptionCheck && isWasOnlySubscriptionCheck) {
                isNeedToQueryProductDetails = true
            }
            return
        }

        isWasOnlySubscriptionCheck = onlySubscriptionCheck

        // The client and its purchase listener are built once and reused by every later call.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(App.injector.applicationContext)
                .enablePendingPurchases()
                .setListener { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                        sendToChannel {
                            initializeOrUpdateAndNotify(purchases)
                        }
                    } else if (billingResult.responseCode in arrayOf(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)) {
                        handlePurchasesAndProductDetails(false)
                        sendToChannel {
                            onPurchaseRecovered(billingResult)
                        }
                    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        sendToChannel {
                            onPurchaseCanceled()
                        }
                    } else {
                        sendToChannel {
                            onPurchaseFailed(billingResult)
                        }
                    }
                }.build()
        }

        // Clears any earlier error before this attempt reports a new state.
        resetError()

        // First connection: initialization is marked as started and listeners are told before the
        // asynchronous setup.
        if (!isConnected) {
            isInitializing = true
            notifyListeners()
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Computed right away in the setup callback. The queued job only receives
                        // the result and then marks the client connected.
                        val isPlayStoreUpdateRequired = isPlayStoreUpdateRequired()
                        sendToChannel {
                            onSetupFinishedUpdateRequired(this@InAppBilling, isPlayStoreUpdateRequired)
                        }
                        // When an update is required, no check is queued. The job queued above
                        // clears isInitializing and reports the error.
                        if (isPlayStoreUpdateRequired) {
                            return
                        }
                        handlePurchasesAndProductDetails(onlySubscriptionCheck)
                    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        sendToChannel {
                            onSetupFinishedCanceled(this@InAppBilling)
                        }
                    } else {
                        sendToChannel {
                            onSetupFinishedFailed(this@InAppBilling, billingResult)
                        }
                    }
                }
                // A disconnect after setup is queued, and it wipes all state through
                // onServiceDisconnected.
                override fun onBillingServiceDisconnected() {
                    sendToChannel {
                        onServiceDisconnectedEvent(this@InAppBilling)
                    }
                }
            })
        } else if (!billingClient!!.isReady) {
            onServiceDisconnected()
        } else {
            if (isPlayStoreUpdateRequired()) {
                isInitializing = false
                firePlayStoreUpdateRequiredError()
            } else {
                isInitializing = true
                notifyListeners()
                handlePurchasesAndProductDetails(onlySubscriptionCheck)
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun onServiceDisconnected() {
        // Puts every field back to its pre-connection value, so isReady becomes false and the next
        // initializeOrUpdate starts a new connection.
        isConnected = false
        productDetailsLifestyle = null
        productDetailsPremium = null
        isProductDetailsRetrieved = false
        isSubscribedLifestyle = null
        isSubscriptionLifestyleCancelling = null
        isSubscribedPremium = null
        isSubscriptionPremiumCancelling = null
        isInitializing = false
        isWasOnlySubscriptionCheck = false
        isNeedToQueryProductDetails = false
        fireUnknownError()
    }

    // Runs as a single queued job. The check runs on IO, and then the flags are cleared and
    // listeners notified back on the main dispatcher.
    private fun handlePurchasesAndProductDetails(onlySubscriptionCheck: Boolean) {
        sendToChannel {
            withContext(Dispatchers.IO) {
                checkPurchasesAndProductDetails(this@InAppBilling, onlySubscriptionCheck)
            }

            // Only a subscription-only run needs the extra query, and only when a full request
            // arrived while it was running.
            if (isNeedToQueryProductDetails && onlySubscriptionCheck) {
                withContext(Dispatchers.IO) {
                    queryProductDetailsFor(this@InAppBilling)
                }
            }
            isInitializing = false
            isNeedToQueryProductDetails = false
            notifyListeners()
        }
    }

    // Returns true when subscriptions are unsupported, without checking further. Otherwise it
    // returns true exactly when product details are unsupported. Each failing code is logged to
    // analytics.
    fun isPlayStoreUpdateRequired(): Boolean {
        val subscriptionsResult = billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (subscriptionsResult.responseCode != BillingClient.BillingResponseCode.OK) {
            App.injector.analytics.inAppBillingError(subscriptionsResult.responseCode)
            return true
        }
        val fffResult = billingClient!!.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        if (fffResult.responseCode != BillingClient.BillingResponseCode.OK) {
            App.injector.analytics.inAppBillingError(fffResult.responseCode)
        }
        return fffResult.responseCode != BillingClient.BillingResponseCode.OK
    }

    // The returned value only reports whether the query succeeded. The product fields are assigned
    // later, by a job launched on the main dispatcher in the given scope.
    internal suspend fun queryProductDetails(scope: CoroutineScope): Boolean {
        if (isPlayStoreUpdateRequired()) {
            scope.launch(Dispatchers.Main) {
                firePlayStoreUpdateRequiredError()
            }
            return false
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("lifestyle")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("premium")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
        ).build()
        // Requests both products, "lifestyle" and "premium", as subscriptions in one call.
        val result = billingClient!!.queryProductDetails(queryProductDetailsParams)
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            scope.launch(Dispatchers.Main) {
                queryProductDetailsSucceeded(this@InAppBilling, result)
            }
            return true
        } else {
            scope.launch(Dispatchers.Main) {
                queryProductDetailsFailed(this@InAppBilling, result)
            }
            return false
        }
    }

    // Returns the first lifestyle offer on the yearly base plan that carries the three-day trial
    // offer id, or null if details are not loaded or no offer matches.
    fun isLifestyleAnnualPlanWithTrialAvailable(): ProductDetails.SubscriptionOfferDetails? {
        return productDetailsLifestyle?.subscriptionOfferDetails?.firstOrNull {
            // A null answer from isTestGroup() counts as not in the test group, so the other base
            // plan is used.
            it.basePlanId == (if (App.injector.abTest.isTestGroup() == true) "subscription-25-year-base-plan" else "subscription-99-year-base-plan") && it.offerId == TRIAL_ANNUAL_3_DAYS_OFFER_ID
        }
    }

    fun isLifestyleAnnualPlanWithoutTrialAvailable(): ProductDetails.SubscriptionOfferDetails? {
        return productDetailsLifestyle?.subscriptionOfferDetails?.firstOrNull {
            // A null offerId matches the base plan's own offer, the one with no trial attached.
            it.basePlanId == (if (App.injector.abTest.isTestGroup() == true) "subscription-25-year-base-plan" else "subscription-99-year-base-plan") && it.offerId == null
        }
    }

    // Same lookup for the premium weekly base plan. It returns null when productDetailsPremium is
    // null.
    fun isPremiumWeeklyPlanWithTrialAvailable(): ProductDetails.SubscriptionOfferDetails? {
        return productDetailsPremium?.subscriptionOfferDetails?.firstOrNull {
            it.basePlanId == "subscription-3-99-week-base-plan" && it.offerId == TRIAL_WEEKLY_3_DAYS_OFFER_ID
        }
    }

    fun isPremiumWeeklyPlanWithoutTrialAvailable(): ProductDetails.SubscriptionOfferDetails? {
        return productDetailsPremium?.subscriptionOfferDetails?.firstOrNull {
            it.basePlanId == "subscription-3-99-week-base-plan" && it.offerId == null
        }
    }

    // Like queryProductDetails, true means the query succeeded. The subscription fields themselves
    // are set by jobs launched in the scope.
    internal suspend fun queryPurchases(scope: CoroutineScope): Boolean {
        if (isPlayStoreUpdateRequired()) {
            scope.launch(Dispatchers.Main) {
                firePlayStoreUpdateRequiredError()
            }
            return false
        }

        val result = billingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build())
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            acknowledgePurchasesIfRequired(result.purchasesList, scope)
            return true
        } else {
            scope.launch(Dispatchers.Main) {
                queryPurchasesFailed(this@InAppBilling, result)
            }
            return false
        }
    }

    // Counts only PURCHASED entries. For example, a single lifestyle purchase with isAutoRenewing
    // false gives subscribed true and cancelling true, with premium false and false. An empty list
    // sets all four to false rather than null, which lets isReady become true.
    internal fun acknowledgePurchasesIfRequired(purchases: List<Purchase>, scope: CoroutineScope) {
        var isSubscribedLifestyle = false
        var isPurchaseLifestyleCancelling = false
        var isSubscribedPremium = false
        var isPurchasePremiumCancelling = false
        purchases.forEach {
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // A purchase listing both product ids is counted only as lifestyle, because the
                // first matching branch wins.
                when {
                    it.products.contains("lifestyle") -> {
                        isSubscribedLifestyle = true
                        isPurchaseLifestyleCancelling = !it.isAutoRenewing
                        if (it.isAcknowledged) {
                            // Only an already acknowledged purchase is stored here. An
                            // unacknowledged one goes to acknowledgePurchase and is not stored by
                            // this method.
                            scope.launch(Dispatchers.Main) {
                                purchaseLifestyle = it
                            }
                        } else {
                            acknowledgePurchase(it, scope, true)
                        }
                    }
                    it.products.contains("premium") -> {
                        isSubscribedPremium = true
                        isPurchasePremiumCancelling = !it.isAutoRenewing
                        if (it.isAcknowledged) {
                            scope.launch(Dispatchers.Main) {
                                purchasePremium = it
                            }
                        } else {
                            acknowledgePurchase(it, scope, false)
                        }
                    }
                }
            }
        }
        // All four flags are published together in one main-thread job after the loop. The
        // preferences are written in one transaction and only ever to true.
        scope.launch(Dispatchers.Main) {
            this@InAppBilling.isSubscribedLifestyle = isSubscribedLifestyle
            isSubscriptionLifestyleCancelling = isPurchaseLifestyleCancelling
            this@InAppBilling.isSubscribedPremium = isSubscribedPremium
            isSubscriptionPremiumCancelling = isPurchasePremiumCancelling
            Transaction.transaction {
                if (isSubscribedLifestyle) {
                    put(isWasSubscribedLifestylePreference, true)
                }
                if (isSubscribedPremium) {
                    put(isWasSubscribedPremiumPreference, true)
                }
            }
        }
    }

    // Moves to the main dispatcher and forwards to the two-argument acknowledgePurchase with the
    // parameters reordered.
    private fun acknowledgePurchase(purchase: Purchase, scope: CoroutineScope, isLifestyle: Boolean) {
        scope.launch(Dispatchers.Main) {
            this@InAppBilling.acknowledgePurchase(isLifestyle, purchase)
        }
    }

    // Returns false, and sends nothing, when no purchase is stored for that product. Otherwise it
    // submits that purchase's token for the matching product.
    fun requestSubscriptionCreate(isLifestyle: Boolean): Boolean {
        val purchase = if (isLifestyle) purchaseLifestyle else purchasePremium
        if (purchase == null) {
            return false
        }
        val subscriptionCreate = if (isLifestyle) subscriptionCreateLifestyle else subscriptionCreatePremium
        subscriptionCreate.requestSubscriptionCreate(
            if (isLifestyle) "lifestyle" else "premium",
            purchase.purchaseToken,
            null,
            ProfileType.Store.WW,
            null,
            WebClient.OrderOrSubscriptionSource.SubscriptionProduct,
            SplashPresenter.pushId
        )
        return true
    }

    // Requires the chosen product's details to be loaded and the client to exist; the !! operators
    // throw otherwise. The offer token is sent together with that product's details.
    fun launchBillingFlow(activity: Activity, offerToken: String, isLifestyle: Boolean) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails((if (isLifestyle) productDetailsLifestyle else productDetailsPremium)!!)
                .setOfferToken(offerToken)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setIsOfferPersonalized(true)
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(CommonUtils.getMd5Hash(CommonUtils.getDeviceId(App.injector.applicationContext)))
            .build()
        billingClient!!.launchBillingFlow(activity, billingFlowParams)
    }

    // SERVICE_UNAVAILABLE and NETWORK_ERROR map to a network error, BILLING_UNAVAILABLE maps to
    // update-required, and every other code, USER_CANCELED included, maps to an unknown error. The
    // code is logged in all cases.
    internal fun fireError(responseCode: Int) {
        when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                fireNetworkError()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                firePlayStoreUpdateRequiredError()
            }
            else -> {
                fireUnknownError()
            }
        }
        App.injector.analytics.inAppBillingError(responseCode)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun firePlayStoreUpdateRequiredError() {
        // Clears product and subscription state but leaves isConnected as it is. isReady is still
        // false because isSubscribedLifestyle becomes null.
        productDetailsLifestyle = null
        productDetailsPremium = null
        isProductDetailsRetrieved = false
        isSubscribedLifestyle = null
        isSubscriptionLifestyleCancelling = null
        isSubscribedPremium = null
        isSubscriptionPremiumCancelling = null
        fireError(Error.PlayStoreUpdateRequired, R.string.subscriptions_play_store_update_required)
    }

    enum class Error {
        PlayStoreUpdateRequired,
    }
}

// The billing client's events, handled on the main thread in the order they were queued.

internal fun onPurchaseRecovered(billingResult: BillingResult) {
    // The billingResult is not used. The state refresh was queued separately, before this job.
    App.injector.inAppBilling.notifyListeners()
}

internal fun onPurchaseCanceled() {
    App.injector.inAppBilling.notifyListeners()
}

internal fun onPurchaseFailed(billingResult: BillingResult) {
    // Reports the failed result first, then maps its code to a user-facing error.
    reportBillingErrorAfterPayment(billingResult)
    App.injector.inAppBilling.fireError(billingResult.responseCode)
}

internal fun onSetupFinishedUpdateRequired(billing: InAppBilling, isPlayStoreUpdateRequired: Boolean) {
    // Set on every successful setup, even when an update is required, so the next
    // initializeOrUpdate takes the already-connected branch.
    billing.isConnected = true
    if (isPlayStoreUpdateRequired) {
        billing.isInitializing = false
        billing.firePlayStoreUpdateRequiredError()
    }
}

internal fun onSetupFinishedCanceled(billing: InAppBilling) {
    billing.isInitializing = false
    billing.fireError(BillingClient.BillingResponseCode.USER_CANCELED)
}

internal fun onSetupFinishedFailed(billing: InAppBilling, billingResult: BillingResult) {
    billing.isInitializing = false
    billing.fireError(billingResult.responseCode)
}

internal fun onServiceDisconnectedEvent(billing: InAppBilling) {
    billing.onServiceDisconnected()
}

internal fun queryProductDetailsSucceeded(billing: InAppBilling, result: ProductDetailsResult) {
    // A null list leaves both fields null, and a missing product leaves only its own field null.
    // In both cases details still count as retrieved.
    billing.productDetailsLifestyle = result.productDetailsList?.firstOrNull { it.productId == "lifestyle" }
    billing.productDetailsPremium = result.productDetailsList?.firstOrNull { it.productId == "premium" }
    billing.isProductDetailsRetrieved = true
}

internal fun queryProductDetailsFailed(billing: InAppBilling, result: ProductDetailsResult) {
    billing.fireError(result.billingResult.responseCode)
}

internal fun queryPurchasesFailed(billing: InAppBilling, result: PurchasesResult) {
    billing.fireError(result.billingResult.responseCode)
}
