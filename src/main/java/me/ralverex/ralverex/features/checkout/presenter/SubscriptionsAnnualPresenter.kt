/*
 * Runs a premium-subscription purchase screen. It loads subscription plans, saved cards and the
 * last delivery address through shared request objects, and shows the plan choices once all of
 * them and the Google Pay readiness check are present. It then creates a subscription paid with a
 * saved card or a Google Pay token. Listeners registered in onViewCreationStarted feed request
 * state back into the view; initIfPossible picks the plan matching subscriptionSelected, and pay()
 * sends the create request. A create response without subscription data starts a Stripe
 * setup-intent confirmation or payment next action, whose result comes back through
 * onActivityResult and sends a second create request. The selected plan, payment method, email and
 * flags are kept across recreation in the saved-state bundle, and an optional end time drives a
 * countdown that closes the screen once it expires.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionsAnnualActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.DeliveryAddressRequest
import me.ralverex.ralverex.features.profile.model.Profile
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.SubscriptionPlans
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAll
import me.ralverex.ralverex.features.profile.view.FillInEmailActivity
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import me.ralverex.ralverex.utils.Timer

/**
 * Presenter for SubscriptionsAnnualActivity. All view updates go through the activity field, and
 * the base class supplies request-listener registration, progress helpers and analytics.
 */
class SubscriptionsAnnualPresenter : BasePresenter(), SubscriptionsAnnualPresenterInterface {

    /**
     * Assigned by casting getActivity() in onViewCreationStarted, so any other presenter code that
     * touches the view must run after that call.
     */
    private lateinit var activity: SubscriptionsAnnualActivity

    /**
     * Created in onViewCreationFinished together with the bottom-sheet feature, while the guest
     * email feature is created earlier in onViewCreationStarted. Callbacks that use these two
     * features must therefore arrive after view creation has finished.
     */
    private lateinit var googlePayFeature: GooglePayFeature
    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature
    private lateinit var guestCheckoutEmailFeature: SubscriptionGuestCheckoutEmailFeature

    /**
     * Required intent extra, read with !! so a missing one throws. It is sent with every create
     * request and to analytics, and the Push value hides the thanks-for-order block.
     */
    private lateinit var source: WebClient.OrderOrSubscriptionSource

    private lateinit var subscriptionPlansRequest: SubscriptionPlans
    private lateinit var cardsRequest: CardsRequest
    private lateinit var deliveryAddressRequest: DeliveryAddressRequest
    private lateinit var profile: Profile
    /**
     * Null until a pay path is chosen. The create, error and 3-D Secure analytics calls read it
     * with !!, so it must be set before any of them runs.
     */
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    private lateinit var lastPaymentMethod: LastPaymentMethod
    private lateinit var subscriptionCreate: SubscriptionCreate
    /**
     * Exists only between onStart and onStop, and only when an end time was passed in.
     */
    private var timer: Timer? = null
    /**
     * Filled by the guest email dialog or by Google Pay, and cleared on the card path so a stale
     * guest email is not reused.
     */
    private var emailForPay: String? = null
    private var subscriptionEndTime: DateYYYYMMDDTHHMMSS_SSSZ? = null
    /**
     * Sent to the create request only when paymentMethod is not Card.
     */
    private var stripeTokenGooglePay: String? = null
    private var isEmailInDeliveryAddressExists = false

    /**
     * Defaults to HalfAnnualTrial on first creation. subscription and subscriptionPlans are
     * assigned only in initIfPossible, after all plans exist. The plan click handlers read
     * subscriptionPlans, so they rely on that init having run.
     */
    private lateinit var subscriptionSelected: SubscriptionSelected
    private lateinit var subscriptionPlans: SubscriptionsAll
    private lateinit var subscription: PremiumSubscription

    /**
     * True from the start of Stripe authentication until its result arrives. While it is true, the
     * full processing dialog is shown.
     */
    private var isPaymentAuthentication = false
    /**
     * Captured in pay() and returned with RESULT_OK, so the value comes from the plan that was
     * actually paid for.
     */
    private var subscriptionDeliveryDiscountPercent = 0
    /**
     * Set on any create failure. onClose then clears the shared subscription state instead of only
     * unregistering listeners.
     */
    private var isErrorOnSubscriptionCreation = false

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as SubscriptionsAnnualActivity
        subscriptionPlansRequest = App.injector.subscriptions.subscriptionPlans
        cardsRequest = App.injector.cards.cardsRequest
        lastPaymentMethod = App.injector.checkout.lastPaymentMethod
        subscriptionCreate = App.injector.subscriptions.subscriptionCreate
        deliveryAddressRequest = App.injector.deliveryAddress.deliveryAddress
        profile = App.injector.profile

        // Listeners are registered before requestDataIfRequired runs in onViewCreationFinished, so
        // no response can arrive unobserved.
        registerRequestListener(subscriptionPlansRequest, subscriptionPlansRequestListener)
        registerRequestListener(cardsRequest, cardsListener)
        registerRequestListener(subscriptionCreate, subscriptionCreateRequestListener)
        registerRequestListener(deliveryAddressRequest, deliveryAddressListener)

        if (savedInstanceState != null) {
            paymentMethod = savedInstanceState.getParcelable(PAYMENT_METHOD)
            emailForPay = savedInstanceState.getString(EMAIL_FOR_PAY)
            isEmailInDeliveryAddressExists = savedInstanceState.getBoolean(IS_EMAIL_IN_DELIVERY_ADDRESS_EXISTS)
            // The !! holds because onSaveInstanceState always writes this key.
            subscriptionSelected = savedInstanceState.getParcelable(SUBSCRIPTION_SELECTED)!!
            isPaymentAuthentication = savedInstanceState.getBoolean(IS_PAYMENT_AUTHENTICATION)
            subscriptionDeliveryDiscountPercent = savedInstanceState.getInt(SUBSCRIPTION_DELIVERY_DISCOUNT_PERCENT)
            isErrorOnSubscriptionCreation = savedInstanceState.getBoolean(IS_ERROR_ON_SUBSCRIPTION_CREATION)
        } else {
            subscriptionSelected = SubscriptionSelected.HalfAnnualTrial
            // On a fresh start the email flag is copied from whatever the delivery-address request
            // already holds; deliveryAddressListener refreshes it later.
            isEmailInDeliveryAddressExists = deliveryAddressRequest.isEmailExists
        }

        // The guest email dialog reports the typed email and then asks to pay, which sends the
        // create request with that email.
        guestCheckoutEmailFeature = SubscriptionGuestCheckoutEmailFeature(object : SubscriptionGuestCheckoutEmailFeature.Listener {
            override fun setEmailForPay(email: String) {
                emailForPay = email
            }

            override fun onPayClicked() {
                pay()
            }
        }, activity)

        // The end time is optional; when it is non-null, the counter, the timer and the expiry
        // close are enabled.
        source = intent.getParcelableExtra(EXTRA_SOURCE)!!
        subscriptionEndTime = intent.getParcelableExtra(SUBSCRIPTION_END_TIME)

        // Sets the default result to cancelled while echoing the bundle-offer flag from the
        // intent. Only the success and active-subscription paths replace it with RESULT_OK.
        activity.setResult(Activity.RESULT_CANCELED, Intent()
            .putExtra(IS_BUNDLE_OFFER_AVAILABLE, intent.getBooleanExtra(IS_BUNDLE_OFFER_AVAILABLE, false))
        )
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // The readiness callback refreshes the pay button and the content, because isReady stays
        // null until the check finishes and that blocks both.
        googlePayFeature = GooglePayFeature(this, savedInstanceState,
            object : GooglePayFeature.Listener {
                override fun onGooglePayReadyChecked(isReady: Boolean) {
                    updatePayButton()
                    updateContentAndProgressVisibility()
                }

                // A received token marks Google Pay as the last method, closes the sheet, and
                // stores the token and email before paying. pay() reads both fields.
                override fun onGooglePayStripeTokenReceived(stripeToken: String, email: String?) {
                    lastPaymentMethod.isGooglePaySelected = true
                    paymentMethodsBottomSheetFeature.dismissDialog()
                    updatePayButton()
                    stripeTokenGooglePay = stripeToken
                    emailForPay = email

                    pay()
                }

                override fun onGooglePayCancelled() {}

                override fun onGooglePayError(errorDataSource: Map<String, String?>?) {}
            })
        googlePayFeature.init()
        paymentMethodsBottomSheetFeature = PaymentMethodsBottomSheetFeature(this, getActivity())

        // Does nothing until cards and Google Pay readiness are both known; later callbacks call
        // it again.
        updatePayButton()
        // Plans may already be cached from an earlier screen, so the plan views can be filled
        // before any request returns.
        initIfPossible()
        if (subscriptionEndTime != null) activity.showCounter()
        requestDataIfRequired()
        App.injector.stripe.requestStripeKeyIfRequired()
        activity.setThanksForOrderVisibility(source != WebClient.OrderOrSubscriptionSource.Push)
    }

    /**
     * Each request below fires only when its data is still missing, so the same method also serves
     * as the retry action for error snackbars.
     */
    private fun requestDataIfRequired() {
        requestSubscriptionPlansIfRequired()
        requestCardsIfRequired()
        requestDeliveryAddressIfRequired()
    }

    private fun requestSubscriptionPlansIfRequired() {
        if (!isSubscriptionsExist()) subscriptionPlansRequest.requestSubscriptionPlans()
    }

    private fun requestCardsIfRequired() {
        if (cardsRequest.cards == null) cardsRequest.requestCards()
    }

    private fun requestDeliveryAddressIfRequired() {
        if (getDeliveryAddress() == null) deliveryAddressRequest.requestLastDeliveryAddress()
    }

    private fun getDeliveryAddress() = deliveryAddressRequest.lastDeliveryAddress

    /**
     * Plans count as present only when the subscription exists and its annual, half-annual trial
     * and full plans are all non-null.
     */
    private fun isSubscriptionsExist(): Boolean {
        val subscription = App.injector.subscriptions.subscriptionPlans.subscription ?: return false
        return subscription.plans.premiumAnnual != null && subscription.plans.premiumHalfAnnual3DaysTrial != null && subscription.plans.premiumFull != null
    }

    /**
     * The content is shown only when plans, cards, the delivery address and a finished Google Pay
     * readiness check (isReady non-null) are all available.
     */
    override fun isContentVisible(): Boolean {
        return isSubscriptionsExist()
                && googlePayFeature.isReady != null
                && cardsRequest.cards != null
                && getDeliveryAddress() != null
    }

    /**
     * A timer is created only when an end time exists; onStop cancels it, so no tick runs while
     * the screen is stopped.
     */
    override fun onStart() {
        super.onStart()
        if (subscriptionEndTime != null) {
            timer = Timer()
            timer!!.schedule({ tick() }, 1000)
        }
    }

    override fun onStop() {
        super.onStop()
        cancelTimer()
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    private fun updatePayButton() {
        // Example: when isReady is false, the button always shows the card even if Google Pay was
        // last used; when isReady is true, lastPaymentMethod decides.
        if (cardsRequest.cards == null || googlePayFeature.isReady == null) return
        val selectedCard = cardsRequest.selectedCard
        val isGooglePaySelected = if (googlePayFeature.isReady == true) lastPaymentMethod.isGooglePaySelected else false
        activity.updatePayButton(selectedCard, isGooglePaySelected)
    }

    /**
     * Unregisters this presenter's listeners, then calls the static SubscriptionCreate
     * clear-and-notify.
     */
    private fun clearAndNotifyAfterPossibleSubscriptionCreation() {
        unregisterRequestListeners()
        SubscriptionCreate.clearAndNotifyAfterPossibleSubscriptionCreation()
    }

    /**
     * Handles the close itself, including the finish and the fade animation, and returns false to
     * the base class.
     */
    override fun onFinishingAfterBackPress(): Boolean {
        super.onFinishingAfterBackPress()
        onCloseAndFinish()
        return false
    }

    override fun onCloseClicked() {
        onCloseAndFinish()
    }

    /**
     * After a failed create attempt the shared subscription state is cleared and notified;
     * otherwise only the listeners are removed.
     */
    private fun onClose() {
        if (isErrorOnSubscriptionCreation) {
            clearAndNotifyAfterPossibleSubscriptionCreation()
        } else {
            unregisterRequestListeners()
        }
    }

    private fun onCloseAndFinish() {
        onClose()
        activity.finish()
        Router.animateStartFinishActivityFadeInOut(activity)
    }

    /**
     * Sends an analytics event only. Monthly falls into the else branch.
     */
    override fun onJoinPremiumClubClicked() {
        when (subscriptionSelected) {
            SubscriptionSelected.Annual -> getAnalytics().subscriptionPremiumAnnualJoinClicked()
            SubscriptionSelected.HalfAnnualNotTrial -> getAnalytics().subscriptionPremiumHalfAnnualNotTrialJoinClicked()
            SubscriptionSelected.HalfAnnualTrial -> getAnalytics().subscriptionPremiumHalfAnnualTrialJoinClicked()
            else -> getAnalytics().subscriptionPremiumMonthlyJoinClicked()
        }
    }

    /**
     * With no selected card, the payment-method sheet opens instead of paying.
     */
    override fun onPayClicked() {
        if (cardsRequest.selectedCard == null)
            onPayWithOtherMethodClicked()
        else
            handlePayByCardAfterCardSelection()
    }

    /**
     * The third argument asks Google Pay to collect an email. Example: a guest with no email in
     * the delivery address gets true; an authorized user with a profile email gets false.
     */
    override fun onPayWithGoogleClicked() {
        paymentMethod = Analytics.CheckoutPaymentMethod.GooglePay

        googlePayFeature.payWithGoogle(
            subscription.price,
            subscriptionCurrency,
            !isEmailInDeliveryAddressExists && (!App.injector.isAuthorized || profile.data!!.email.isNullOrEmpty())
        )

        getAnalytics().subscriptionPremiumAnnualPayButtonClicked(paymentMethod!!, subscriptionSelected)
    }

    override fun onPaymentMethodsSheetCardSelected(cardId: Long) {
        lastPaymentMethod.selectCard(cardId)

        updatePayButton()
        handlePayByCardAfterCardSelection()
    }

    /**
     * Email is resolved in this order: profile email for authorized users, otherwise the
     * delivery-address email, otherwise the guest dialog. Only the paths that already have an
     * email pay at once.
     */
    private fun handlePayByCardAfterCardSelection() {
        paymentMethod = Analytics.CheckoutPaymentMethod.Card
        emailForPay = null

        if (App.injector.isAuthorized) {
            if (profile.data!!.email.isNullOrEmpty()) {
                // The result is handled in onActivityResult, which pays only if the profile email
                // is now non-empty.
                startActivityForResult(Intent(context, FillInEmailActivity::class.java), Requests.REQUEST_FILL_IN_EMAIL)
            } else {
                pay()
            }
        } else if (isEmailInDeliveryAddressExists) {
            pay()
        } else {
            guestCheckoutEmailFeature.showEmailRequestDialog(Analytics.Source.SubscriptionsAnnual)
        }

        getAnalytics().subscriptionPremiumAnnualPayButtonClicked(Analytics.CheckoutPaymentMethod.Card, subscriptionSelected)
    }

    /**
     * On RESULT_OK, onActivityResult closes the sheet and continues with the card flow for the
     * newly added card.
     */
    override fun onPaymentMethodsSheetCardAddClicked() {
        startActivityForResult(Intent(context, CardActivity::class.java), Requests.REQUEST_CARD_FOR_PAY)

        getAnalytics().startCardAdded(Analytics.CardAddedSource.SubscriptionsAnnual)
    }

    override fun onPaymentMethodsSheetGooglePayClicked() {
        onPayWithGoogleClicked()
    }

    override fun onPaymentMethodsSheetDismissed(isOpened: Boolean) {}

    /**
     * Relies on the Google Pay readiness check having finished, since isReady is read with !!.
     */
    override fun onPayWithOtherMethodClicked() {
        paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(cardsRequest.cards, googlePayFeature.isReady!!)
    }

    /**
     * A Google Pay retry reopens the Google Pay sheet to get a new token; a card retry resends the
     * request with the stored card and email.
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

    /**
     * Example: with Card, the create request carries selectedCardId and a null token; with
     * GooglePay, it carries a null card id and stripeTokenGooglePay.
     */
    private fun pay() {
        subscriptionDeliveryDiscountPercent = subscription.deliveryDiscountPercent!!

        subscriptionCreate.requestSubscriptionCreate(subscription.id,
            emailForPay,
            if (paymentMethod == Analytics.CheckoutPaymentMethod.Card) lastPaymentMethod.selectedCardId else null,
            if (paymentMethod == Analytics.CheckoutPaymentMethod.Card) null else stripeTokenGooglePay,
            ProfileType.Store.WW,
            null,
            source,
            SplashPresenter.pushId
        )
    }

    /**
     * Looks up the currency by the plan's currency code; the !! requires the geo config to know
     * that code.
     */
    private val subscriptionCurrency: Currency get() = App.injector.config.geo.getCurrencyByCode(subscription.currencyCode)!!

    /**
     * When loading ends, the plan views are filled if possible. Reactions are skipped while a
     * payment dialog is showing or Google Pay has started. A success without complete plans closes
     * the screen, and an error shows a retry only while the content is hidden.
     */
    private val subscriptionPlansRequestListener = object : RequestBase.Listener {
        override fun onStateUpdated(isOperationStarted: Boolean, error: RequestError?) {
            if (!isOperationStarted) {
                initIfPossible()
                if (!isProgressDialogShowing() && !googlePayFeature.isGooglePayStarted) {
                    if (error == null) {
                        if (!isSubscriptionsExist()) onCloseAndFinish()
                    } else if (!isContentVisible()) {
                        activity.showErrorSnackBarWithRetryOnNetworkError(error) { requestDataIfRequired() }
                    }
                }
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    /**
     * A cards update only refreshes the pay button. An error is shown with a retry only while the
     * content is still hidden.
     */
    private val cardsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updatePayButton()
        }

        override fun onError(error: RequestError) {
            if (!isContentVisible()) activity.showErrorSnackBarWithRetryOnNetworkError(error) { requestDataIfRequired() }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    /**
     * True while any payment step is in flight: the Google Pay progress, the create request, or
     * Stripe authentication.
     */
    private fun isProgressDialogShowing() = googlePayFeature.isProgressVisible || subscriptionCreate.isUpdating || isPaymentAuthentication

    /**
     * The initial progress shows while any missing data is loading or Google Pay readiness is
     * unknown. The dialogs follow a priority order: the small one for Google Pay, the full
     * processing one for create or authentication, and otherwise none.
     */
    override fun updateProgressVisibility() {
        super.updateProgressVisibility()
        setInitialProgressVisibility(
            !isSubscriptionsExist() && subscriptionPlansRequest.isUpdating
                    || cardsRequest.cards == null && cardsRequest.isUpdating
                    || getDeliveryAddress() == null && deliveryAddressRequest.isUpdating
                    || googlePayFeature.isReady == null
        )

        if (googlePayFeature.isProgressVisible) {
            activity.setProgressDialogSmallVisibility(true)
        } else if (subscriptionCreate.isUpdating || isPaymentAuthentication) {
            activity.setProgressDialogFullVisibility(true, R.string.checkout_payment_processing)
        } else {
            activity.hideProgressDialog()
        }
    }

    /**
     * Closes the screen once the end time passes, but never while a create request is running. The
     * counter is refreshed on every tick.
     */
    private fun tick() {
        val endTime = subscriptionEndTime!!
        if (endTime.isExpired() && !subscriptionCreate.isUpdating) {
            cancelTimer()
            onCloseAndFinish()
        }
        activity.updateCounter(endTime.calendar)
    }

    /**
     * Does nothing until every plan is present, then maps subscriptionSelected to its plan;
     * Monthly maps to premiumFull through the else branch.
     */
    private fun initIfPossible() {
        if (!isSubscriptionsExist()) return
        subscriptionPlans = App.injector.subscriptions.subscriptionPlans.subscription!!.plans
        subscription = when (subscriptionSelected) {
            SubscriptionSelected.Annual -> subscriptionPlans.premiumAnnual
            SubscriptionSelected.HalfAnnualNotTrial -> subscriptionPlans.premiumHalfAnnual
            SubscriptionSelected.HalfAnnualTrial -> subscriptionPlans.premiumHalfAnnual3DaysTrial
            else -> subscriptionPlans.premiumFull
        }!!
        activity.updateSubscriptions(
            subscriptionPlans.premiumAnnual!!,
            subscriptionPlans.premiumFull!!,
            subscriptionPlans.premiumHalfAnnual!!,
            subscriptionPlans.premiumHalfAnnual3DaysTrial!!,
            subscriptionCurrency
        )
        updateSelectedSubscription()
    }

    /**
     * This handler and the two below change nothing if the plan is already selected, so
     * reselecting the same plan logs no analytics event.
     */
    override fun onSubscriptionAnnualClicked() {
        if (subscriptionSelected != SubscriptionSelected.Annual) {
            subscription = subscriptionPlans.premiumAnnual!!
            subscriptionSelected = SubscriptionSelected.Annual
            updateSelectedSubscription()

            getAnalytics().subscriptionPremiumAnnualPlanChanged(subscriptionSelected)
        }
    }

    override fun onSubscriptionHalfAnnualTrialClicked() {
        if (subscriptionSelected != SubscriptionSelected.HalfAnnualTrial) {
            subscription = subscriptionPlans.premiumHalfAnnual3DaysTrial!!
            subscriptionSelected = SubscriptionSelected.HalfAnnualTrial
            updateSelectedSubscription()

            getAnalytics().subscriptionPremiumAnnualPlanChanged(subscriptionSelected)
        }
    }

    override fun onSubscriptionMonthlyClicked() {
        if (subscriptionSelected != SubscriptionSelected.Monthly) {
            subscription = subscriptionPlans.premiumFull!!
            subscriptionSelected = SubscriptionSelected.Monthly
            updateSelectedSubscription()

            getAnalytics().subscriptionPremiumAnnualPlanChanged(subscriptionSelected)
        }
    }

    private fun updateSelectedSubscription() {
        activity.updateSelectedSubscription(subscriptionSelected, subscription, subscriptionCurrency)
    }

    /**
     * A successful response ends in one of three ways. Subscription data means it is done.
     * Otherwise, a Stripe payment method id leads to setup-intent confirmation, and if there is
     * none, the payment's next action runs.
     */
    private val subscriptionCreateRequestListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            if (subscriptionCreate.data!!.subscriptionData != null) {
                SubscriptionCreate.setAnalyticsSubscriptionDimension(analyticsSubscription)
                getAnalytics().subscriptionPremiumAnnualSubscribed(
                    paymentMethod!!,
                    subscriptionSelected,
                    source
                )

                clearAndNotifyAfterPossibleSubscriptionCreation()

                // Returns the discount captured in pay() to the caller as RESULT_OK.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra(DELIVERY_DISCOUNT_PERCENT, subscriptionDeliveryDiscountPercent))
                activity.finish()
                Router.animateStartFinishActivityFadeInOut(activity)
            } else if (subscriptionCreate.data!!.stripePaymentMethodId != null) confirmSetupIntent() else authenticatePayment()
        }

        // Any failure sets the error flag. An active_subscription code is treated like success and
        // returns RESULT_OK. Other errors show the payment-failed dialog when the content is
        // visible; otherwise they show a toast and close, unless plans are still loading.
        override fun onError(error: RequestError) {
            isErrorOnSubscriptionCreation = true
            getAnalytics().subscriptionError(
                error.toPrintableString(),
                Analytics.Source.SubscriptionsAnnual,
                subscriptionSelected.name,
                paymentMethod!!
            )

            if (error.baseResponseError != null && error.baseResponseError!!.containsCode("active_subscription")) {
                Toast.showErrorToast(error)

                onClose()
                activity.setResult(Activity.RESULT_OK, Intent().putExtra(DELIVERY_DISCOUNT_PERCENT, subscriptionDeliveryDiscountPercent)
                )
                activity.finish()
                Router.animateStartFinishActivityFadeInOut(activity)
            } else if (isContentVisible()) {
                CheckoutFragment.showPaymentFailedDialog(activity, error.toPrintableString(), this@SubscriptionsAnnualPresenter)
            } else {
                Toast.showErrorToast(error)

                if (!subscriptionPlansRequest.isUpdating) onCloseAndFinish()
            }
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    /**
     * Needs both the payment method id and the client secret in the create response. The result
     * returns through onSetupResult in onActivityResult, and true marks a setup-intent flow in
     * analytics.
     */
    private fun confirmSetupIntent() {
        isPaymentAuthentication = true
        val confirmSetupIntentParams = ConfirmSetupIntentParams
            .create(subscriptionCreate.data!!.stripePaymentMethodId!!, subscriptionCreate.data!!.stripeClientSecret!!)
        App.injector.stripe.stripeApi!!.confirmSetupIntent(activity, confirmSetupIntentParams)

        getAnalytics().threeDSecureAuthenticationStart(
            Analytics.Source.SubscriptionsAnnual,
            true,
            paymentMethod!!,
            analyticsSubscription
        )
    }

    /**
     * Maps the selected plan to the subscription value used for analytics; Monthly maps to
     * PremiumFull.
     */
    val analyticsSubscription: SubscriptionCreate.Subscription
        get() = when (subscriptionSelected) {
            SubscriptionSelected.Annual -> SubscriptionCreate.Subscription.PremiumAnnual
            SubscriptionSelected.HalfAnnualNotTrial -> SubscriptionCreate.Subscription.PremiumHalfAnnualNotTrial
            SubscriptionSelected.HalfAnnualTrial -> SubscriptionCreate.Subscription.PremiumHalfAnnual3DaysTrial
            else -> SubscriptionCreate.Subscription.PremiumFull
        }

    /**
     * The result returns through onPaymentResult in onActivityResult; false marks a payment-intent
     * flow in analytics.
     */
    private fun authenticatePayment() {
        isPaymentAuthentication = true
        App.injector.stripe.stripeApi!!.handleNextActionForPayment(activity, subscriptionCreate.data!!.stripeClientSecret!!)

        getAnalytics().threeDSecureAuthenticationStart(
            Analytics.Source.SubscriptionsAnnual, false, paymentMethod!!, analyticsSubscription
        )
    }

    /**
     * Handles the email and add-card results first. Every result is then forwarded to Google Pay
     * and, when a Stripe API exists, to both Stripe result handlers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pays after the email screen whatever the resultCode, as long as the user is authorized
        // and now has an email.
        if (requestCode == Requests.REQUEST_FILL_IN_EMAIL && App.injector.isAuthorized && !profile.data!!.email.isNullOrEmpty()) {
            pay()
        } else if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            paymentMethodsBottomSheetFeature.dismissDialog()
            updatePayButton()
            handlePayByCardAfterCardSelection()
        }

        googlePayFeature.onActivityResult(requestCode, resultCode, data)
        if (App.injector.stripe.stripeApi != null) {
            App.injector.stripe.stripeApi!!.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    val billingStatus = result.intent.status
                    // Stripe outcome codes: 1 succeeded, 2 failed, 0 unknown
                    if (result.outcome == 1) {
                        // A succeeded payment intent sends a second create request with the intent
                        // id as the first argument; the setup path passes its id as the second
                        // argument.
                        subscriptionCreate.requestSubscriptionCreate(result.intent.id, null)
                    } else if (result.outcome == 2) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@SubscriptionsAnnualPresenter)
                    } else if (result.outcome == 0) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionsAnnualPresenter)
                    }
                    // The flag is cleared after any outcome, so the full processing dialog is
                    // hidden even when the failure dialog is shown.
                    isPaymentAuthentication = false
                    updateProgressVisibility()

                    getAnalytics().threeDSecureAuthenticationResult(
                        Analytics.Source.SubscriptionsAnnual,
                        false,
                        paymentMethod!!,
                        analyticsSubscription,
                        result.outcome,
                        billingStatus
                    )
                }

                // An exception from the Stripe result handling counts as an unknown error and is
                // logged with the exception text and no outcome.
                override fun onError(e: Exception) {
                    CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionsAnnualPresenter)
                    isPaymentAuthentication = false
                    updateProgressVisibility()

                    getAnalytics().threeDSecureAuthenticationResult(
                        Analytics.Source.SubscriptionsAnnual, false, paymentMethod!!, analyticsSubscription, null, null, e.toString()
                    )
                }
            })

            App.injector.stripe.stripeApi!!.onSetupResult(requestCode, data, object : ApiResultCallback<SetupIntentResult> {
                override fun onSuccess(result: SetupIntentResult) {
                    val billingStatus = result.intent.status
                    if (result.outcome == 1) {
                        subscriptionCreate.requestSubscriptionCreate(null, result.intent.id)
                    } else if (result.outcome == 2) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@SubscriptionsAnnualPresenter)
                    } else if (result.outcome == 0) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionsAnnualPresenter)
                    }
                    isPaymentAuthentication = false
                    updateProgressVisibility()

                    getAnalytics().threeDSecureAuthenticationResult(
                        Analytics.Source.SubscriptionsAnnual,
                        true,
                        paymentMethod!!,
                        analyticsSubscription,
                        result.outcome,
                        billingStatus
                    )
                }

                // Same as the payment-intent error path, but it logs the setup flag as true.
                override fun onError(e: Exception) {
                    CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionsAnnualPresenter)
                    isPaymentAuthentication = false
                    updateProgressVisibility()

                    getAnalytics().threeDSecureAuthenticationResult(
                        Analytics.Source.SubscriptionsAnnual, true, paymentMethod!!, analyticsSubscription, null, null, e.toString()
                    )
                }
            })
        } else {
            // Without a Stripe API no result can arrive, so authentication is marked as finished
            // and the progress is refreshed.
            isPaymentAuthentication = false
            updateProgressVisibility()
        }
    }

    override fun onSubscriptionPolicyClicked() {
        CommonUtils.openPolicy(this)
    }

    override fun onSubscriptionTermsClicked() {
        CommonUtils.openTerms(this)
    }

    /**
     * Writes every field that onViewCreationStarted restores; the Google Pay feature writes its
     * own state into the same bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(PAYMENT_METHOD, paymentMethod)
        googlePayFeature.onSaveInstanceState(outState)
        outState.putString(EMAIL_FOR_PAY, emailForPay)
        outState.putBoolean(IS_EMAIL_IN_DELIVERY_ADDRESS_EXISTS, isEmailInDeliveryAddressExists)
        outState.putBoolean(IS_PAYMENT_AUTHENTICATION, isPaymentAuthentication)
        outState.putParcelable(SUBSCRIPTION_SELECTED, subscriptionSelected)
        outState.putInt(SUBSCRIPTION_DELIVERY_DISCOUNT_PERCENT, subscriptionDeliveryDiscountPercent)
        outState.putBoolean(IS_ERROR_ON_SUBSCRIPTION_CREATION, isErrorOnSubscriptionCreation)
    }

    /**
     * A refreshed delivery address can add or remove an email, which changes the card path and the
     * Google Pay email prompt.
     */
    private val deliveryAddressListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            isEmailInDeliveryAddressExists = deliveryAddressRequest.isEmailExists
        }

        override fun onError(error: RequestError) {
            if (!isContentVisible()) activity.showErrorSnackBarWithRetryOnNetworkError(error) { requestDataIfRequired() }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    /**
     * Parcels itself by name, so it can be stored in a Bundle; createFromParcel throws on a name
     * that is not a constant here.
     */
    enum class SubscriptionSelected : Parcelable {
        Annual, Monthly, HalfAnnualNotTrial, HalfAnnualTrial;

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        class Creator : Parcelable.Creator<SubscriptionSelected> {
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<SubscriptionSelected>(size)
        }

        companion object {
            @JvmField
            val CREATOR = Creator()
        }
    }

    /**
     * Bundle and extra keys. EXTRA_SOURCE, SUBSCRIPTION_END_TIME and IS_BUNDLE_OFFER_AVAILABLE are
     * read from the intent, DELIVERY_DISCOUNT_PERCENT goes into the result, and the rest are
     * saved-state keys.
     */
    companion object {
        private const val PAYMENT_METHOD = "paymentMethod"
        private const val EMAIL_FOR_PAY = "emailForPay"
        private const val IS_EMAIL_IN_DELIVERY_ADDRESS_EXISTS = "isEmailInDeliveryAddressExists"
        private const val IS_PAYMENT_AUTHENTICATION = "isPaymentAuthentication"
        private const val SUBSCRIPTION_SELECTED = "subscriptionSelected"
        private const val SUBSCRIPTION_DELIVERY_DISCOUNT_PERCENT = "subscriptionDeliveryDiscountPercent"
        private const val IS_ERROR_ON_SUBSCRIPTION_CREATION = "isErrorOnSubscriptionCreation"
        private const val EXTRA_SOURCE = "source"
        private const val SUBSCRIPTION_END_TIME = "subscriptionEndTime"
        private const val IS_BUNDLE_OFFER_AVAILABLE = "isBundleOfferAvailable"
        private const val DELIVERY_DISCOUNT_PERCENT = "deliveryDiscountPercent"
    }

}
