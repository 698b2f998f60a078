/*
 * Runs a screen that sells a lifetime premium subscription. It waits for three things: the
 * subscription plans (fetched through the weekly drop products), the saved cards and the Google
 * Pay readiness check. Once all three are present, it shows prices and a pay button. Paying calls
 * pay(), which sends a subscription create request with either the selected card id or a Google
 * Pay token. If the response carries no subscription data, a Stripe SetupIntent is confirmed, and
 * onActivityResult resends the create request with the intent id. A Timer drives tick(), which
 * updates the offer countdown and leaves the screen when the offer is gone or expired. The payment
 * method, the authentication flag, the discount percent and the creation error flag are saved to
 * the instance state bundle and restored from it.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.stripe.android.ApiResultCallback
import com.stripe.android.SetupIntentResult
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams
import kotlinx.coroutines.Job
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionLifetimeFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.presenter.BaseStorePresenter
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class SubscriptionLifetimePresenter : BaseStorePresenter(), SubscriptionLifetimePresenterInterface {
    /**
     * Set by a failed create request and cleared on a successful close. If it is still set when
     * the view detaches, the shared subscription creation state is cleared and notified there.
     */
    private var isErrorOnSubscriptionCreation = false
    /**
     * Only the first update that finds content visible is deferred; after that job runs, elevation
     * updates apply at once.
     */
    private var firstUpdateBottomNavigationBarElevation = true
    /**
     * Pending deferred elevation update, cancelled and nulled on detach so it cannot touch the
     * activity afterwards.
     */
    private var updateBottomNavigationBarElevationJob: Job? = null

    companion object {
        private const val SUBSCRIPTION_PAYMENT_METHOD_KEY = "paymentMethod"
        private const val SUBSCRIPTION_IS_PAYMENT_AUTHENTICATION_KEY = "isPaymentAuthentication"
        private const val SUBSCRIPTION_DELIVERY_DISCOUNT_PERCENT_KEY = "subscriptionDeliveryDiscountPercent"
        private const val IS_ERROR_ON_SUBSCRIPTION_CREATION_KEY = "isErrorOnSubscriptionCreation"
    }

    private lateinit var fragment: SubscriptionLifetimeFragment

    private lateinit var cardsRequest: CardsRequest
    private lateinit var lastPaymentMethod: LastPaymentMethod

    private lateinit var subscription: PremiumSubscription
    private lateinit var subscriptionCreate: SubscriptionCreate
    /**
     * Method of the current payment attempt; null until a pay path sets it. pay() uses it to
     * choose between card id and Google Pay token, and the analytics calls after creation or
     * authentication dereference it with !!.
     */
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    private lateinit var googlePayFeature: GooglePayFeature
    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature
    /**
     * Token delivered by Google Pay; pay() sends it only when the payment method is not Card.
     */
    private var stripeTokenGooglePay: String? = null
    /**
     * True while a SetupIntent confirmation is in flight. It keeps the full progress dialog
     * visible and stops tick() from closing the screen.
     */
    private var isPaymentAuthentication = false
    /**
     * Copied from the plan in pay(), so the value passed on after creation survives a restore even
     * if the plans are not reloaded.
     */
    private var subscriptionDeliveryDiscountPercent = 0

    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws ClassCastException if this presenter is attached to any other fragment type.
        fragment = super.fragment as SubscriptionLifetimeFragment

        cardsRequest = App.injector.cards.cardsRequest
        lastPaymentMethod = App.injector.checkout.lastPaymentMethod
        subscriptionCreate = App.injector.subscriptions.subscriptionCreate

        // Restored values fall back to null, false and 0 when a key is missing from the bundle.
        savedInstanceState?.let {
            paymentMethod = it.getParcelable(SUBSCRIPTION_PAYMENT_METHOD_KEY)
            isPaymentAuthentication = it.getBoolean(SUBSCRIPTION_IS_PAYMENT_AUTHENTICATION_KEY)
            subscriptionDeliveryDiscountPercent = it.getInt(SUBSCRIPTION_DELIVERY_DISCOUNT_PERCENT_KEY)
            isErrorOnSubscriptionCreation = it.getBoolean(IS_ERROR_ON_SUBSCRIPTION_CREATION_KEY)
        }

        registerRequestListener(cardsRequest, cardsListener)
        registerRequestListener(subscriptionCreate, subscriptionCreateRequestListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // The Google Pay feature comes from the activity presenter instead of being created here,
        // so this screen sets itself as its presenter and listener.
        googlePayFeature = (activityPresenter as MainPresenterInterface).googlePayFeature
        googlePayFeature.setPresenter(this)
        googlePayFeature.setListener(object : GooglePayFeature.Listener {
            override fun onGooglePayReadyChecked(isReady: Boolean) {
                // The readiness callback can arrive after the fragment has been removed, so the UI
                // is not touched then.
                if (fragment.isRemovedOrDetached())
                    return
                updatePayButton()
                updateContentAndProgressVisibility()
            }

            override fun onGooglePayError(errors: Map<String, String?>?) {
            }

            // The token is stored before pay() because pay() reads stripeTokenGooglePay when
            // building the request.
            override fun onGooglePayStripeTokenReceived(stripeToken: String, debugMessage: String?) {
                lastPaymentMethod.isGooglePaySelected = true
                paymentMethodsBottomSheetFeature.dismissDialog()
                updatePayButton()
                stripeTokenGooglePay = stripeToken
                pay()
            }

            override fun onGooglePayCancelled() {
            }
        })

        paymentMethodsBottomSheetFeature = PaymentMethodsBottomSheetFeature(this, activity)

        updatePayButton()

        // If plans are already cached, prices are filled in now. Otherwise the request below
        // fetches weekly drop products, and updateWeeklyDropProducts calls initIfPossible again
        // when they arrive.
        initIfPossible()
        requestMinimumContentIfRequired()

        App.injector.stripe.requestStripeKeyIfRequired()
    }

    /**
     * All three must be known. A false Google Pay readiness still counts, and so does an empty
     * card list, as long as cards is non-null.
     */
    override fun isContentVisible(): Boolean {
        return isSubscriptionsExist() && googlePayFeature.isReady != null && cardsRequest.cards != null
    }

    /**
     * False if any link of the chain is null or either of the two plans is missing.
     */
    private fun isSubscriptionsExist(): Boolean {
        return App.injector.subscriptions.subscriptionPlans.subscription?.plans?.let { plans ->
            plans.premiumFull != null && plans.premiumLifetime != null
        } ?: false
    }

    override fun requestMinimumContentIfRequired() {
        super.requestMinimumContentIfRequired()
        if (!isSubscriptionsExist())
            weeklyDropProducts.requestWeeklyDropProducts()
        requestCardsIfRequired()
    }

    private fun requestCardsIfRequired() {
        if (cardsRequest.cards == null)
            cardsRequest.requestCards()
    }

    /**
     * Sets subscription, which subscriptionCurrency and pay() read. Before this has run, those
     * throw on the uninitialised lateinit. The lifetime plan's priceFull and
     * deliveryDiscountPercent must be non-null here.
     */
    private fun initIfPossible() {
        if (isSubscriptionsExist()) {
            App.injector.subscriptions.subscriptionPlans.subscription!!.plans.let { plans ->
                subscription = plans.premiumLifetime!!
                // The regular total is the full plan price multiplied by 36; for example, 4.99
                // gives 179.64.
                fragment.setSubscriptionRegularPrice(
                    plans.premiumFull!!.price,
                    plans.premiumFull!!.price.multiply(36.toBigDecimal()),
                    subscriptionCurrency
                )
                fragment.setSubscriptionLifetimePrice(
                    plans.premiumLifetime!!.price,
                    plans.premiumLifetime!!.priceFull!!,
                    subscriptionCurrency
                )
                fragment.setSubscriptionBenefits(plans.premiumLifetime!!.deliveryDiscountPercent!!)
                fragment.updateTerms(plans.premiumLifetime!!.priceFull, subscriptionCurrency)
            }
        }
    }

    /**
     * Looked up on every access. It throws if the plan's currency code is unknown to the geo
     * config.
     */
    private val subscriptionCurrency: Currency
        get() = App.injector.config.geo.getCurrencyByCode(subscription.currencyCode)!!

    /**
     * Besides cancelling the deferred job, this turns the bottom bar elevation back on, because
     * this screen may have turned it off.
     */
    override fun onViewDetached() {
        super.onViewDetached()
        updateBottomNavigationBarElevationJob?.cancel()
        updateBottomNavigationBarElevationJob = null
        (activity as MainActivity).updateBottomNavigationBarElevation(true)
        if (isErrorOnSubscriptionCreation) {
            isErrorOnSubscriptionCreation = false
            clearAndNotifyAfterPossibleSubscriptionCreation()
        }
    }

    override fun updateContentVisibility() {
        super.updateContentVisibility()
        updateBottomNavigationBarElevation()
    }

    /**
     * isVisible here means elevation on, which is the case when content is not visible. The first
     * time content shows, the change is deferred by 50 ms and isContentVisible() is re-read when
     * the job runs. For example, if the content becomes visible, the job then passes false; if the
     * content has hidden again by then, it passes true.
     */
    private fun updateBottomNavigationBarElevation() {
        val isVisible = !isContentVisible()
        if (!isVisible && firstUpdateBottomNavigationBarElevation) {
            updateBottomNavigationBarElevationJob?.cancel()
            updateBottomNavigationBarElevationJob = CommonUtils.launchDelayed(50L) {
                (activity as MainActivity).updateBottomNavigationBarElevation(!isContentVisible())
                updateBottomNavigationBarElevationJob = null
                firstUpdateBottomNavigationBarElevation = false
            }
        }
        else {
            (activity as MainActivity).updateBottomNavigationBarElevation(isVisible)
        }
    }

    override fun onStop() {
        super.onStop()
        cancelTimer()
    }

    /**
     * Cancels first so two timers never run together. No timer is started until weekly drop data
     * exists, and tick() dereferences that data with !!.
     */
    private fun updateTimer() {
        cancelTimer()
        if (weeklyDropProducts.data != null) {
            timer = Timer()
            timer!!.schedule({ tick() }, 1000)
        }
    }

    /**
     * Refreshes the countdown from the offer's expiry time. It closes without success only when no
     * payment, authentication or Google Pay flow is running.
     */
    private fun tick() {
        if (weeklyDropProducts.data!!.inviteFriendAndPremiumBottomBar != null)
            fragment.updateSubscribeButton(weeklyDropProducts.data!!.inviteFriendAndPremiumBottomBar!!.expiredTime)

        // Leave the screen once the offer is gone, expired or the plans could not be loaded
        if (!isProgressDialogShowing() && !googlePayFeature.isGooglePayStarted && (weeklyDropProducts.data!!.inviteFriendAndPremiumBottomBar == null || weeklyDropProducts.data!!.inviteFriendAndPremiumBottomBar!!.expiredTime.isExpired() || (!weeklyDropProducts.isUpdating() && weeklyDropProducts.error == null && !isSubscriptionsExist()))) {
            // Cancelled before closing so no further tick fires while the screen is leaving.
            cancelTimer()
            onClose(false)
        }
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Each weekly drop refresh may bring plans or a new offer, so prices are reinitialised and the
     * timer restarted.
     */
    override fun updateWeeklyDropProducts() {
        super.updateWeeklyDropProducts()
        initIfPossible()
        updateTimer()
    }

    /**
     * Waits until both cards and Google Pay readiness are known. Google Pay is shown as the choice
     * only if it is ready and was the last method used.
     */
    private fun updatePayButton() {
        if (cardsRequest.cards != null && googlePayFeature.isReady != null)
            fragment.updatePayButton(cardsRequest.selectedCard, googlePayFeature.isReady!! && lastPaymentMethod.isGooglePaySelected)
    }

    private val cardsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updatePayButton()
        }

        // Errors are surfaced only while the screen still lacks content. Retry re-requests
        // whatever is still missing.
        override fun onError(error: RequestError) {
            if (!isContentVisible())
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                    requestMinimumContentIfRequired()
                }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    private fun clearAndNotifyAfterPossibleSubscriptionCreation() {
        removeRequestsListeners(false)
        SubscriptionCreate.clearAndNotifyAfterPossibleSubscriptionCreation()
    }

    /**
     * Success clears the error flag and the shared creation state before moving on with the
     * discount percent. Failure hides dialogs and returns to the store.
     */
    private fun onClose(isSubscriptionCreated: Boolean) {
        if (isSubscriptionCreated) {
            isErrorOnSubscriptionCreation = false
            clearAndNotifyAfterPossibleSubscriptionCreation()
            presenter.moveToStoreAfterSubscriptionLifetime(subscriptionDeliveryDiscountPercent)
        }
        else {
            activity.hideDialogs()
            presenter.moveToStoreFromSubscriptionLifetime()
        }
    }

    /**
     * With no selected card, the payment method sheet opens instead of charging.
     */
    override fun onPayClicked() {
        if (cardsRequest.selectedCard == null)
            onPayWithOtherMethodClicked()
        else
            handlePayByCardAfterCardSelection()
    }

    /**
     * The result returns through onGooglePayStripeTokenReceived, which then calls pay().
     */
    override fun onPayWithGoogleClicked() {
        paymentMethod = Analytics.CheckoutPaymentMethod.GooglePay
        googlePayFeature.payWithGoogle(subscription.price, subscriptionCurrency, false)
        analytics.subscriptionPremiumLifetimePayButtonClicked(Analytics.CheckoutPaymentMethod.GooglePay)
    }

    /**
     * Picking a card in the sheet makes it the last used method and charges it at once.
     */
    override fun onPaymentMethodsSheetCardSelected(cardId: Long) {
        lastPaymentMethod.selectCard(cardId)
        updatePayButton()
        handlePayByCardAfterCardSelection()
    }

    private fun handlePayByCardAfterCardSelection() {
        paymentMethod = Analytics.CheckoutPaymentMethod.Card
        pay()
        analytics.subscriptionPremiumLifetimePayButtonClicked(Analytics.CheckoutPaymentMethod.Card)
    }

    /**
     * A card added here comes back in onActivityResult under REQUEST_CARD_FOR_PAY and is then
     * charged immediately.
     */
    override fun onPaymentMethodsSheetCardAddClicked() {
        startActivityForResult(Intent(context, CardActivity::class.java), Requests.REQUEST_CARD_FOR_PAY)
        analytics.startCardAdded(Analytics.CardAddedSource.SubscriptionLifetime)
    }

    override fun onPaymentMethodsSheetGooglePayClicked() {
        onPayWithGoogleClicked()
    }

    override fun onPaymentMethodsSheetDismissed(byOtherPaymentMethodSelected: Boolean) {
    }

    override fun onPayWithOtherMethodClicked() {
        // Requires Google Pay readiness to be known; isReady is dereferenced with !!.
        paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(cardsRequest.cards, googlePayFeature.isReady!!)
    }

    /**
     * A Google Pay retry restarts the Google Pay flow rather than resending the stored token; a
     * card retry resends pay().
     */
    override fun onPaymentFailedRetry() {
        if (paymentMethod == Analytics.CheckoutPaymentMethod.GooglePay)
            onPayWithGoogleClicked()
        else
            pay()
    }

    override fun onPaymentFailedChangePaymentMethod() {
        onPayWithOtherMethodClicked()
    }

    private val subscriptionCreateRequestListener: RequestBase.Listener = object : RequestBase.Listener {
        // A response without subscription data means the card still needs authentication, so a
        // SetupIntent is confirmed. Otherwise the purchase is recorded and the screen closes as
        // successful.
        override fun onStateUpdatedWithoutError() {
            if (subscriptionCreate.data!!.subscriptionData == null)
                confirmSetupIntent()
            else {
                SubscriptionCreate.setAnalyticsSubscriptionDimension(analyticsSubscription)
                analytics.subscriptionPremiumLifetimeSubscribed(paymentMethod!!)
                onClose(true)
            }
        }

        override fun onError(error: RequestError) {
            // Set before any branch so the detach cleanup runs whichever way the error is shown.
            isErrorOnSubscriptionCreation = true
            // An existing active subscription is handled like success: a toast is shown, then the
            // screen closes through the success path.
            if (error.baseResponseError?.containsCode("active_subscription") == true) {
                Toast.showErrorToast(error)
                onClose(true)
                return
            }

            // With content shown, the failure dialog offers retry or a change of method. Without
            // content, a toast is shown, and the screen closes only if plans are missing and no
            // reload is pending.
            if (isContentVisible())
                CheckoutFragment.showPaymentFailedDialog(activity, error.toPrintableString(), this@SubscriptionLifetimePresenter)
            else {
                Toast.showErrorToast(error)
                if (!isSubscriptionsExist() && !weeklyDropProducts.isUpdating())
                    onClose(false)
            }
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    override fun onSubscribeClicked() {
    }

    /**
     * The discount is captured before the request for use after creation. A card id is sent only
     * for Card. Any other method, including a null one, sends the Google Pay token.
     */
    private fun pay() {
        subscriptionDeliveryDiscountPercent = subscription.deliveryDiscountPercent!!
        subscriptionCreate.requestSubscriptionCreate(
            subscription.id,
            null,
            if (paymentMethod == Analytics.CheckoutPaymentMethod.Card) lastPaymentMethod.selectedCardId else null,
            if (paymentMethod != Analytics.CheckoutPaymentMethod.Card) stripeTokenGooglePay else null,
            ProfileType.Store.WW,
            null,
            WebClient.OrderOrSubscriptionSource.SubscriptionInBottomBar,
            SplashPresenter.pushId
        )
    }

    /**
     * Any of these means a payment step is running; tick() uses it to avoid closing mid-payment.
     */
    private fun isProgressDialogShowing(): Boolean {
        return googlePayFeature.isProgressVisible || subscriptionCreate.isUpdating || isPaymentAuthentication
    }

    /**
     * The initial progress shows while plans load with none cached, while cards load for the first
     * time, or while Google Pay readiness is unknown.
     */
    override fun updateProgressVisibility() {
        super.updateProgressVisibility()
        setInitialProgressVisibility((!isSubscriptionsExist() && weeklyDropProducts.isUpdating())
                || (cardsRequest.cards == null && cardsRequest.isUpdating) || googlePayFeature.isReady == null)
    }

    override fun isProgressDialogSmallVisible(): Boolean {
        return googlePayFeature.isProgressVisible
    }

    /**
     * Creation and SetupIntent authentication share the full processing dialog; the Google Pay
     * progress uses the small one.
     */
    override fun isProgressDialogFullVisible(): Boolean {
        return subscriptionCreate.isUpdating || isPaymentAuthentication
    }

    override fun getProgressDialogFullMessage(): String {
        return fragment.getString(R.string.checkout_payment_processing)
    }

    val analyticsSubscription: SubscriptionCreate.Subscription
        get() = SubscriptionCreate.Subscription.PremiumLifetime

    private fun confirmSetupIntent() {
        // Raised before launching so the progress dialog shows and tick() will not close the
        // screen during authentication.
        isPaymentAuthentication = true
        setActivityStartedForResult(true)
        // Uses the payment method id and client secret from the create response; both must be
        // present.
        val confirmParams = ConfirmSetupIntentParams.create(subscriptionCreate.data!!.stripePaymentMethodId!!, subscriptionCreate.data!!.stripeClientSecret!!)
        App.injector.stripe.getStripeApi()!!.confirmSetupIntent(activity as ComponentActivity, confirmParams)
        analytics.threeDSecureAuthenticationStart(Analytics.Source.SubscriptionLifetime, true, paymentMethod!!, analyticsSubscription)
    }

    /**
     * Every result goes through three handlers in order: the added card, Google Pay, then the
     * Stripe setup result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            paymentMethodsBottomSheetFeature.dismissDialog()
            updatePayButton()
            handlePayByCardAfterCardSelection()
        }

        googlePayFeature.onActivityResult(requestCode, resultCode, data)

        if (App.injector.stripe.getStripeApi() != null) {
            // On SUCCEEDED, the create request is resent with the SetupIntent id. FAILED and
            // UNKNOWN show the failure dialog, while any other outcome, such as cancellation, only
            // clears the flag. Each path ends by lowering the flag and refreshing progress.
            App.injector.stripe.getStripeApi()!!.onSetupResult(requestCode, data, object : ApiResultCallback<SetupIntentResult> {
                override fun onSuccess(result: SetupIntentResult) {
                    val status = result.intent.status
                    if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                        subscriptionCreate.requestSubscriptionCreate(null, result.intent.id)
                    }
                    else if (result.outcome == StripeIntentResult.Outcome.FAILED) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@SubscriptionLifetimePresenter)
                    }
                    else if (result.outcome == StripeIntentResult.Outcome.UNKNOWN) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionLifetimePresenter)
                    }

                    isPaymentAuthentication = false
                    updateProgressVisibility()
                    analytics.threeDSecureAuthenticationResult(Analytics.Source.SubscriptionLifetime, true, paymentMethod!!, analyticsSubscription, result.outcome, status)
                }

                override fun onError(e: Exception) {
                    CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionLifetimePresenter)
                    isPaymentAuthentication = false
                    updateProgressVisibility()
                    analytics.threeDSecureAuthenticationResult(Analytics.Source.SubscriptionLifetime, true, paymentMethod!!, analyticsSubscription, null, null, e.toString())
                }
            })
        }
        else {
            // Without a Stripe API there is no setup result to wait for, so the authentication
            // flag is cleared to release the progress dialog.
            isPaymentAuthentication = false
            updateProgressVisibility()
        }
    }

    override fun onPolicyClicked() {
        CommonUtils.openPolicy(this)
    }

    override fun onTermsClicked() {
        CommonUtils.openTerms(this)
    }

    override val isCategoriesSnackbarEnabled: Boolean get() {
        return false
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    fun smoothResetScrolling() {
        fragment.smoothResetScrolling()
    }

    /**
     * The Google Pay feature writes its own state into the same bundle; the four keys here are
     * read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SUBSCRIPTION_PAYMENT_METHOD_KEY, paymentMethod)
        googlePayFeature.onSaveInstanceState(outState)
        outState.putBoolean(SUBSCRIPTION_IS_PAYMENT_AUTHENTICATION_KEY, isPaymentAuthentication)
        outState.putInt(SUBSCRIPTION_DELIVERY_DISCOUNT_PERCENT_KEY, subscriptionDeliveryDiscountPercent)
        outState.putBoolean(IS_ERROR_ON_SUBSCRIPTION_CREATION_KEY, isErrorOnSubscriptionCreation)
    }
}
