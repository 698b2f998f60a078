/*
 * Drives a checkout screen that offers either one weekly-drop product or a bundle that also starts
 * a premium half-annual trial subscription, and pays for the choice with a saved card. Shared
 * injector requests hold the weekly-drop data, cards, order creation and subscription creation,
 * and the presenter reacts to each through a registered listener. Payment has two phases: an order
 * is created first, possibly after Stripe card authentication that re-submits the order with the
 * PaymentIntent id. Only when the bundle is selected is a subscription then created against that
 * order's id, possibly after confirming a SetupIntent. Progress flags survive recreation through
 * the saved state, and a timer closes the screen once the offer expires or disappears.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.SetupIntent
import java.math.BigDecimal
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.SubscriptionBundleFragment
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
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProductsResponse
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class SubscriptionBundlePresenter : BaseStoreAnalyticsPresenter(), SubscriptionBundlePresenterInterface {
    companion object {}

    /**
     * Only one of these two is initialized, chosen by isStore in onCreate. Reading the other one
     * throws because it is lateinit.
     */
    private lateinit var presenterWeeklyDrop: WeeklyDropPresenterInterface
    private lateinit var presenterMain: MainPresenterInterface

    private lateinit var fragment: SubscriptionBundleFragment

    private lateinit var weeklyDropProducts: WeeklyDropProducts
    private lateinit var cardsRequest: CardsRequest
    private lateinit var lastPaymentMethod: LastPaymentMethod
    private lateinit var orderForProduct: OrderCreateForProduct
    private lateinit var subscriptionCreate: SubscriptionCreate

    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature

    /**
     * True while a Stripe authentication activity is pending. It keeps the full-screen progress
     * dialog up until onActivityResult clears it.
     */
    private var isPaymentAuthentication = false

    private var isShowDeliveryAddress = false
    private var timer: Timer? = null

    /**
     * These flags and orderId record how far the two-phase payment got. They are saved and
     * restored so that, after recreation, pay() creates the subscription instead of a second
     * order.
     */
    private var isOrderCreated = false
    private var isSubscriptionCreated = false
    private var orderId = 0L
    private var isErrorOnOrderCreation = false
    private var isErrorOnSubscriptionCreation = false

    /**
     * Defaults to the bundle. Every price shown, the source sent with requests and whether a
     * subscription follows the order depend on it.
     */
    private var isBundleSelected = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host activity's presenter is cast to the interface matching this screen's mode, so
        // navigation calls later go to the right flow.
        if (isStore) {
            presenterMain = activityPresenter as MainPresenterInterface
        } else {
            presenterWeeklyDrop = activityPresenter as WeeklyDropPresenterInterface
        }
        fragment = getFragment() as SubscriptionBundleFragment

        weeklyDropProducts = App.injector.weeklyDropProducts
        cardsRequest = App.injector.cards.cardsRequest
        lastPaymentMethod = App.injector.checkout.lastPaymentMethod
        orderForProduct = App.injector.checkout.orderCreateForProduct
        subscriptionCreate = App.injector.subscriptions.subscriptionCreate

        // The keys must match those written in onSaveInstanceState. A fresh start keeps the field
        // defaults, with no order and the bundle selected.
        if (savedInstanceState != null) {
            isPaymentAuthentication = savedInstanceState.getBoolean("isPaymentAuthentication")
            isOrderCreated = savedInstanceState.getBoolean("isOrderCreated")
            isSubscriptionCreated = savedInstanceState.getBoolean("isSubscriptionCreated")
            orderId = savedInstanceState.getLong("orderId")
            isErrorOnOrderCreation = savedInstanceState.getBoolean("isErrorOnOrderCreation")
            isErrorOnSubscriptionCreation = savedInstanceState.getBoolean("isErrorOnSubscriptionCreation")
            isBundleSelected = savedInstanceState.getBoolean("isBundleSelected")
        }

        isShowDeliveryAddress = arguments.getBoolean("isShowDeliveryAddress")

        // Each shared request reports progress, state and errors through its own listener here.
        // clearAndNotifyAfterPossibleOrderCreation removes all of them when the flow ends.
        registerRequestListener(weeklyDropProducts, weeklyDropProductsListener)
        registerRequestListener(cardsRequest, cardsListener)
        registerRequestListener(orderForProduct, createOrderForProductListener)
        registerRequestListener(subscriptionCreate, subscriptionCreateRequestListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // Built here rather than in onCreate, presumably because it needs the attached activity.
        // onActivityResult and the pay handlers use it, so they rely on this having run.
        paymentMethodsBottomSheetFeature = PaymentMethodsBottomSheetFeature(this, activity)

        updatePayButton()
        initIfPossible()
        requestMinimumContentIfRequired()
        // After recreation with an order already paid, the buttons stay disabled so the user
        // cannot start a second order before the subscription step completes.
        if (isOrderCreated) {
            fragment.disableButtons()
        }

        App.injector.stripe.requestStripeKeyIfRequired()
    }

    /**
     * Content counts as visible only when the bundle offer, the trial plan and the card list are
     * all loaded. The error handlers use this to choose between a retryable snackbar or dialog and
     * a plain toast.
     */
    override fun isContentVisible() =
        weeklyDropProducts.data?.bundleOffer != null
            && subscriptionPremiumTrial != null
            && cardsRequest.cards != null

    private val subscriptionPremiumTrial: PremiumSubscription?
        get() = App.injector.subscriptions.subscriptionPlans.subscription?.plans?.premiumHalfAnnualTrial

    /**
     * Throws if the trial plan is missing or its currency code is not known to the geo config, so
     * it may only be read once the plan is loaded.
     */
    private val subscriptionCurrency: Currency
        get() =  App.injector.config.geo.getCurrencyByCode(subscriptionPremiumTrial!!.currencyCode)!!

    override val analyticsBundleOfferProduct: Analytics.BundleOfferProduct
        get() = if (isBundleSelected) Analytics.BundleOfferProduct.Bundle else Analytics.BundleOfferProduct.Product

    override val analyticsProductSource: WebClient.OrderOrSubscriptionSource? get() = null

    override fun onViewAttached() {
        super.onViewAttached()

        if (isStore) {
            (activity as MainActivity).updateAppBarVisibility(false)
            (activity as MainActivity).updateBottomNavigationBarVisibility(false)
        } else {
            activity.setSystemUi(true, true)
        }
    }

    override fun onStart() {
        super.onStart()

        // Called both here and in onViewCreationFinished. The request only fires when data is
        // missing, so returning to the screen refetches whatever was lost while it was stopped.
        requestMinimumContentIfRequired()
        updateWeeklyDropProducts()
    }

    override fun onStop() {
        super.onStop()

        // Stops ticks while the screen is not visible. onStart restarts the timer through
        // updateWeeklyDropProducts.
        cancelTimer()
    }

    private val weeklyDropProductsListener = object : RequestBase.Listener {
        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }

        override fun onStateUpdated() {
            updateWeeklyDropProducts()
        }

        // Once content is shown, a refresh failure is ignored so the loaded offer stays usable.
        // Before that, the snackbar retry re-runs the minimal loading.
        override fun onError(error: RequestError) {
            if (!isContentVisible()) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestMinimumContentIfRequired() }
            }
        }
    }

    /**
     * Any previous timer is cancelled first, so repeated state updates never leave two timers
     * calling tick(). No timer is started while the weekly-drop data is absent.
     */
    private fun updateTimer() {
        cancelTimer()
        if (weeklyDropProducts.data != null) {
            timer = Timer()
            timer!!.schedule({ tick() }, 1000L)
        }
    }

    /**
     * Refreshes the countdown on the buy button, then decides whether the screen must close.
     * Because && binds tighter than ||, the last three conditions form one group. For example,
     * with no payment in progress, no order, no refresh and no error, an offer whose expiredTime
     * has passed makes the group false, so the screen closes without the after-order flag.
     */
    private fun tick() {
        if (weeklyDropProducts.data!!.bundleOffer != null) {
            fragment.updateBuyBundleButton(weeklyDropProducts.data!!.bundleOffer!!.expiredTime)
        }
        if (isProgressDialogFullVisible || isOrderCreated
            || weeklyDropProducts.isUpdating || weeklyDropProducts.error != null
            || weeklyDropProducts.data!!.bundleOffer != null && !weeklyDropProducts.data!!.bundleOffer!!.expiredTime.isExpired()
            && subscriptionPremiumTrial != null) {
            return
        }
        cancelTimer()
        activity.hideDialogs()
        close(false)
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Listeners are removed before the shared requests are cleared, so the clearing does not call
     * back into this presenter. The second argument is true once the subscription step was
     * reached, whether it succeeded or failed.
     */
    private fun clearAndNotifyAfterPossibleOrderCreation() {
        unregisterRequestListeners()
        OrderCreateForCart.clearAndNotifyAfterPossibleOrderCreation(
            isOrderCreated,
            isErrorOnSubscriptionCreation || isSubscriptionCreated
        )
    }

    override fun onCloseClicked() = close()

    /**
     * close() returns Unit, so let turns the result into false for the back-press contract.
     */
    override fun onBackPressed() = close().let { false }

    /**
     * The navigation is deferred until the fragment's lifecycle allows it. A close triggered by
     * the timer passes false, which ignores the isAfterOrder argument. Shared order state is
     * cleared only if an order was created or either creation failed.
     */
    private fun close(isAfterResult: Boolean = true) {
        fragment.callAfterLifecycleLaunched {
            if (isOrderCreated || isErrorOnOrderCreation || isErrorOnSubscriptionCreation) {
                clearAndNotifyAfterPossibleOrderCreation()
            }
            if (isStore) {
                presenterMain.moveToStoreFromSubscriptionBundle(
                    if (isAfterResult) arguments.getBoolean("isAfterOrder") else false
                )
            } else {
                presenterWeeklyDrop.moveToMainFromSubscriptionBundle()
            }
        }
    }

    private fun updateWeeklyDropProducts() {
        initIfPossible()
        updateTimer()
    }

    /**
     * Weekly-drop data is refetched when either the bundle offer or the trial plan is missing,
     * because both are needed before initIfPossible can render the prices.
     */
    private fun requestMinimumContentIfRequired() {
        if (weeklyDropProducts.data?.bundleOffer == null || subscriptionPremiumTrial == null) {
            weeklyDropProducts.requestWeeklyDropProducts()
        }
        requestCardsIfRequired()
    }

    private fun requestCardsIfRequired() {
        if (cardsRequest.cards == null) {
            cardsRequest.requestCards()
        }
    }

    /**
     * Does nothing until both the bundle offer and the trial plan exist, which keeps the non-null
     * assertions below and in updateSelectedProduct from throwing during loading.
     */
    private fun initIfPossible() {
        if (weeklyDropProducts.data?.bundleOffer != null && subscriptionPremiumTrial != null) {
            fragment.setProductPrice(weeklyDropProducts.data!!.bundleOffer!!.product.price, App.injector.currency)
            fragment.setBundlePrice(weeklyDropProducts.data!!.bundleOffer!!.bundle.price, App.injector.currency)
            updateSelectedProduct()
        }
    }

    /**
     * Requires loaded weekly-drop data with a bundle offer. It is read by pricing, by order
     * creation and by the delivery-address handoff.
     */
    private val product: WeeklyDropProductsResponse.BundleOffer.Product
        get() = if (isBundleSelected) {
            weeklyDropProducts.data!!.bundleOffer!!.bundle
        } else {
            weeklyDropProducts.data!!.bundleOffer!!.product
        }

    private fun updateSelectedProduct() {
        fragment.updateSelectedSubscription(product.price, App.injector.currency,
            subscriptionPremiumTrial!!.priceFull!!, subscriptionCurrency, isBundleSelected)
    }

    /**
     * Both click handlers re-render only when the selection actually changes, so repeated taps on
     * the current option do nothing.
     */
    override fun onProductClicked() {
        if (isBundleSelected) {
            isBundleSelected = false
            updateSelectedProduct()
        }
    }

    override fun onBundleClicked() {
        if (!isBundleSelected) {
            isBundleSelected = true
            updateSelectedProduct()
        }
    }

    private val cardsListener = object : RequestBase.Listener {
        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }

        override fun onStateUpdated() {
            updatePayButton()
        }

        override fun onError(error: RequestError) {
            if (!isContentVisible()) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestMinimumContentIfRequired() }
            }
        }
    }

    /**
     * Before the cards load, the button keeps its previous state, and cardsListener calls this
     * again once they arrive.
     */
    private fun updatePayButton() {
        if (cardsRequest.cards != null) {
            fragment.updatePayButton(cardsRequest.selectedCard, false)
        }
    }

    /**
     * When a delivery address must be collected first, the chosen item is stored in the shared
     * order request, tagged "bundle" or "product", and checkout continues on the address screen.
     * Otherwise the payment buttons are revealed here.
     */
    override fun onBuyClicked() {
        if (isShowDeliveryAddress) {
            CheckoutPresenter.setSubscriptionOnOrderVisibility(null)
            App.injector.checkout.orderCreateForProduct.setCurrentProduct(product
                .toProductInStore(if (isBundleSelected) "bundle" else "product"),
                null,
                if (isBundleSelected) WebClient.OrderOrSubscriptionSource.SubscriptionBundle else WebClient.OrderOrSubscriptionSource.Cart)
            presenterMain.moveToDeliveryAddress()
        } else {
            fragment.showPaymentMethodsButtons()
        }
    }

    /**
     * With no selected card, this opens the payment-method sheet rather than paying, and the
     * sheet's callbacks resume the payment through handlePayByCardAfterCardSelection.
     */
    override fun onPayClicked() {
        if (cardsRequest.selectedCard == null) {
            onPayWithOtherMethodClicked()
            analyticsCheckoutPayButtonClicked()
        } else {
            handlePayByCardAfterCardSelection()
        }
    }

    override fun onPaymentMethodsSheetGooglePayClicked() = Unit
    /**
     * Selecting a card in the sheet records it as the last payment method, refreshes the button
     * and pays at once.
     */
    override fun onPaymentMethodsSheetCardSelected(cardId: Long) {
        lastPaymentMethod.selectCard(cardId)
        updatePayButton()
        handlePayByCardAfterCardSelection()
    }

    override fun onPaymentMethodsSheetCardAddClicked() {
        startActivityForResult(Intent(context, CardActivity::class.java), Requests.REQUEST_CARD_FOR_PAY)
        analytics.startCardAdded(Analytics.CardAddedSource.SubscriptionBundle)
    }

    override fun onPaymentMethodsSheetDismissed(isFirstLayoutShown: Boolean) = Unit

    override fun onPayWithOtherMethodClicked() {
        paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(cardsRequest.cards, false)
    }

    /**
     * A retry re-enters pay(), which resumes at the subscription phase if the order already
     * exists.
     */
    override fun onPaymentFailedRetry() = pay()

    override fun onPaymentFailedChangePaymentMethod() = onPayWithOtherMethodClicked()

    private fun handlePayByCardAfterCardSelection() {
        pay()
        analyticsCheckoutPayButtonClicked()
    }

    private fun analyticsCheckoutPayButtonClicked() {
        analytics.subscriptionBundlePayButtonClicked(checkoutAnalyticsAttributes, analyticsScreenAttributes)
    }

    private val checkoutAnalyticsAttributes
        get() = analytics.createSubscriptionBundleAttributes(App.injector.currency,
            isOrderCreated, isSubscriptionCreated, cardsRequest.selectedCard != null)

    /**
     * Phase one creates the order with the selected card. Once isOrderCreated is true, phase two
     * creates the trial subscription linked to orderId. The product's modification, merchant and
     * delivery ids all come from the current selection.
     */
    private fun pay() {
        if (!isOrderCreated) {
            orderForProduct.requestOrderCreate(
                null, lastPaymentMethod.selectedCardId, null,
                ProfileType.Store.WW, product.modificationId, null,
                product.merchantId, product.deliveryId, null, true,
                if (isBundleSelected) WebClient.OrderOrSubscriptionSource.SubscriptionBundle else WebClient.OrderOrSubscriptionSource.Cart,
                null, SplashPresenter.pushId, false
            )
        } else {
            subscriptionCreate.requestSubscriptionCreate(
                subscriptionPremiumTrial!!.id, null, lastPaymentMethod.selectedCardId, null,
                ProfileType.Store.WW, orderId,
                if (isBundleSelected) WebClient.OrderOrSubscriptionSource.SubscriptionBundle else WebClient.OrderOrSubscriptionSource.SubscriptionCheckout,
                SplashPresenter.pushId
            )
            analytics.subscriptionBundleSubscriptionPaymentStart(analyticsScreenAttributes)
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The initial full-screen loader shows only while required data is both missing and being
        // fetched. A background refresh of already loaded data therefore does not hide the
        // content.
        setInitialProgressVisibility(
            (subscriptionPremiumTrial == null || weeklyDropProducts.data == null) && weeklyDropProducts.isUpdating
            || cardsRequest.cards == null && cardsRequest.isUpdating
        )
    }

    /**
     * Covers both creation requests and the gap while a Stripe authentication activity is open.
     * tick() checks this so the screen never closes mid-payment.
     */
    override fun isProgressDialogFullVisible(): Boolean =
        orderForProduct.isUpdating || subscriptionCreate.isUpdating || isPaymentAuthentication

    override fun getProgressDialogFullMessage() = fragment.getString(R.string.checkout_payment_processing)

    private val createOrderForProductListener = object : RequestBase.Listener {
        override fun updateProgress() {
            updateProgressVisibility()
        }

        // A successful response with no order means the payment needs card authentication. Once
        // authenticated, the order request is re-sent from onActivityResult and this listener
        // fires again, this time with an order.
        override fun onStateUpdatedWithoutError() {
            if (orderForProduct.order == null) {
                authenticatePayment()
            } else {
                isOrderCreated = true
                orderId = orderForProduct.order!!.id
                onOrderCreated()
            }
        }

        // The failure flag makes close() clear the shared order state. The retry dialog needs
        // visible content, otherwise only a toast is shown.
        override fun onError(error: RequestError) {
            isErrorOnOrderCreation = true

            analytics.subscriptionBundleOrderError(error.toPrintableString(), checkoutAnalyticsAttributes, analyticsScreenAttributes)
            if (isContentVisible()) {
                CheckoutFragment.showPaymentFailedDialog(activity, error.toPrintableString(), this@SubscriptionBundlePresenter)
            } else {
                Toast.showErrorToast(error)
            }
        }
    }

    private val subscriptionCreateRequestListener = object : RequestBase.Listener {
        override fun updateProgress() {
            updateProgressVisibility()
        }

        // No subscription data means a SetupIntent must be confirmed first. The subscription
        // request is then repeated from onActivityResult with the SetupIntent id.
        override fun onStateUpdatedWithoutError() {
            if (subscriptionCreate.data!!.subscriptionData == null) {
                confirmSetupIntent()
            } else {
                isSubscriptionCreated = true
                analyticsSubscriptionCreated()
                onSuccess()
            }
        }

        override fun onError(error: RequestError) {
            isErrorOnSubscriptionCreation = true

            analytics.subscriptionBundleSubscriptionError(error.toPrintableString(), checkoutAnalyticsAttributes, analyticsScreenAttributes)
            // An "active_subscription" error is treated as success after a toast, so the user
            // still gets the post-payment navigation as if subscribed.
            if (error.baseResponseError != null && error.baseResponseError!!.containsCode("active_subscription")) {
                Toast.showErrorToast(error)
                isSubscriptionCreated = true
                onSuccess()
            } else if (isContentVisible()) {
                CheckoutFragment.showPaymentFailedDialog(activity, error.toPrintableString(), this@SubscriptionBundlePresenter)
            } else {
                Toast.showErrorToast(error)
            }
        }
    }

    /**
     * The flag and the started-for-result marker are set before Stripe launches its confirmation
     * activity. This keeps the progress dialog up and routes the result to onActivityResult. Both
     * Stripe ids from the subscription response must be present.
     */
    private fun confirmSetupIntent() {
        isPaymentAuthentication = true
        setActivityStartedForResult(true)
        App.injector.stripe.stripeApi!!.confirmSetupIntent(
            activity.activity as ComponentActivity,
            ConfirmSetupIntentParams
                .create(subscriptionCreate.data!!.stripePaymentMethodId!!,
                    subscriptionCreate.data!!.stripeClientSecret!!)
        )
        analytics.threeDSecureAuthenticationStart(
            Analytics.Source.SubscriptionBundle,
            true,
            Analytics.CheckoutPaymentMethod.Card,
            SubscriptionCreate.Subscription.PremiumHalfAnnualTrial
        )
    }

    /**
     * Works like confirmSetupIntent but for the order's PaymentIntent. The order request must have
     * returned a client secret.
     */
    private fun authenticatePayment() {
        isPaymentAuthentication = true
        setActivityStartedForResult(true)
        App.injector.stripe.stripeApi!!.handleNextActionForPayment(
            activity.activity as ComponentActivity,
            orderForProduct.clientSecret!!
        )
        analytics.threeDSecureAuthenticationStart(
            Analytics.Source.SubscriptionBundle,
            false,
            Analytics.CheckoutPaymentMethod.Card,
            null
        )
    }

    /**
     * The discount values are passed on only when a subscription was created. For a product-only
     * purchase, both are null. Shared order state is cleared before navigating away.
     */
    private fun onSuccess() {
        val deliveryDiscountPercent: Int? = if (isSubscriptionCreated) {
            subscriptionPremiumTrial!!.deliveryDiscountPercent!!
        } else {
            null
        }
        val cartPremiumDiscount: BigDecimal? = if (isSubscriptionCreated) {
            weeklyDropProducts.data!!.bundleOffer!!.cartPremiumDiscount
        } else {
            null
        }
        clearAndNotifyAfterPossibleOrderCreation()
        if (isStore) {
            presenterMain.moveToStoreFromSubscriptionBundleAfterOrderPayment(
                isSubscriptionCreated, deliveryDiscountPercent, cartPremiumDiscount, App.injector.currency)
        } else {
            presenterWeeklyDrop.moveToMainFromSubscriptionBundleAfterOrderPayment(
                isSubscriptionCreated, deliveryDiscountPercent, cartPremiumDiscount, App.injector.currency)
        }
    }

    /**
     * Buying the bundle chains straight into the subscription phase, since pay() now sees
     * isOrderCreated. The buttons are disabled so the user cannot interrupt it. A product-only
     * order finishes here.
     */
    private fun onOrderCreated() {
        analyticsOrderCreated()
        if (isBundleSelected) {
            fragment.disableButtons()
            pay()
        } else {
            onSuccess()
        }
    }

    private fun analyticsOrderCreated() {
        analytics.subscriptionBundleOrderCreated(checkoutAnalyticsAttributes, analyticsScreenAttributes)
    }

    private fun analyticsSubscriptionCreated() {
        SubscriptionCreate.setAnalyticsSubscriptionDimension(SubscriptionCreate.Subscription.PremiumHalfAnnualTrial)
        analytics.subscriptionBundleSubscriptionCreated(analyticsScreenAttributes)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A card just added from the sheet is paid with immediately, just as when a saved card is
        // selected.
        if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            paymentMethodsBottomSheetFeature.dismissDialog()
            updatePayButton()
            handlePayByCardAfterCardSelection()
        }

        // Both Stripe result handlers always receive the request code and data, whichever kind of
        // result this is. Without a Stripe instance, the pending-authentication flag is simply
        // dropped so the progress dialog can close.
        if (App.injector.stripe.stripeApi != null) {
            App.injector.stripe.stripeApi!!.onPaymentResult(
                requestCode,
                data,
                object : ApiResultCallback<PaymentIntentResult> {
                    override fun onSuccess(result: PaymentIntentResult) {
                        val paymentIntent: PaymentIntent = result.intent
                        val status = paymentIntent.status
                        // Outcome codes: 1 succeeded, 2 failed, 0 unknown
                        if (result.outcome == 1) {
                            // Re-submits the order with the authenticated PaymentIntent id.
                            // createOrderForProductListener then receives the created order.
                            orderForProduct.requestOrderCreate(
                                result.intent.id!!, false,
                                if (isBundleSelected) WebClient.OrderOrSubscriptionSource.SubscriptionBundle else WebClient.OrderOrSubscriptionSource.Cart)
                        } else if (result.outcome == 2) {
                            CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@SubscriptionBundlePresenter)
                        } else if (result.outcome == 0) {
                            CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionBundlePresenter)
                        }
                        // The flag is cleared on every outcome after the follow-up request, if
                        // any, has started. That request's own in-flight state then keeps the
                        // progress dialog visible.
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        analytics.threeDSecureAuthenticationResult(
                            Analytics.Source.SubscriptionBundle, false, Analytics.CheckoutPaymentMethod.Card, null,
                            result.outcome, status
                        )
                    }

                    override fun onError(e: Exception) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionBundlePresenter)
                        isPaymentAuthentication = false
                        updateProgressVisibility()
                        analytics.threeDSecureAuthenticationResult(Analytics.Source.SubscriptionBundle, false,
                            Analytics.CheckoutPaymentMethod.Card, null, null, null, e.toString())
                    }
                })
            App.injector.stripe.stripeApi!!.onSetupResult(
                requestCode,
                data,
                object : ApiResultCallback<SetupIntentResult> {
                    // Mirrors the payment branch: a succeeded SetupIntent re-sends the
                    // subscription request with its id, and subscriptionCreateRequestListener
                    // completes the flow.
                    override fun onSuccess(result: SetupIntentResult) {
                        val setupIntent: SetupIntent = result.intent
                        val status = setupIntent.status
                        if (result.outcome == 1) {
                            subscriptionCreate.requestSubscriptionCreate(null, result.intent.id)
                        } else if (result.outcome == 2) {
                            CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@SubscriptionBundlePresenter)
                        } else if (result.outcome == 0) {
                            CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionBundlePresenter)
                        }
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        analytics.threeDSecureAuthenticationResult(
                            Analytics.Source.SubscriptionBundle, true, Analytics.CheckoutPaymentMethod.Card,
                            SubscriptionCreate.Subscription.PremiumHalfAnnualTrial, result.outcome, status
                        )
                    }

                    override fun onError(e: Exception) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@SubscriptionBundlePresenter)
                        isPaymentAuthentication = false
                        updateProgressVisibility()
                        analytics.threeDSecureAuthenticationResult(Analytics.Source.SubscriptionBundle, true,
                            Analytics.CheckoutPaymentMethod.Card, SubscriptionCreate.Subscription.PremiumHalfAnnualTrial,
                            null, null, e.toString())
                    }
                })
        } else {
            isPaymentAuthentication = false
            updateProgressVisibility()
        }
    }

    override fun onPolicyClicked() = CommonUtils.openPolicy(this)

    override fun onTermsClicked() = CommonUtils.openTerms(this)

    override fun onDestroy() {
        super.onDestroy()

        // Screen source attribution is reset only when the fragment is really being removed, not
        // when it is destroyed for recreation.
        if (fragment.isRemoving) {
            analytics.resetScreenSource()
        }
    }

    /**
     * Persists exactly the payment-progress flags and the selection that onCreate restores. Loaded
     * data is not saved and is fetched again instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication)
        outState.putBoolean("isOrderCreated", isOrderCreated)
        outState.putBoolean("isSubscriptionCreated", isSubscriptionCreated)
        outState.putLong("orderId", orderId)
        outState.putBoolean("isErrorOnOrderCreation", isErrorOnOrderCreation)
        outState.putBoolean("isErrorOnSubscriptionCreation", isErrorOnSubscriptionCreation)
        outState.putBoolean("isBundleSelected", isBundleSelected)
    }
}
