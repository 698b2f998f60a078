/*
 * Drives checkout for a lifestyle subscription whose displayed price and Google Pay amount are
 * both fixed at zero USD. onCreate reads lifestyle data, saved cards, the last payment method and
 * the order request from App.injector. It then hooks request listeners that refresh the price, pay
 * button and progress. onViewCreationFinished takes the shared Google Pay feature, loads missing
 * data and fetches the Stripe key. A payment first sets paymentMethod, asks guests for an email,
 * then creates an order. An order returned without a result triggers Stripe next-action
 * authentication, whose outcome arrives in onActivityResult and re-creates the order from the
 * payment intent id or shows a failure dialog.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.LifestyleCheckoutFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.model.Lifestyle
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

/**
 * onCreate must run before onViewCreationFinished, because the lateinit request objects assigned
 * there are read by the later setup.
 */
class LifestyleCheckoutPresenter : BaseFragmentPresenter(), LifestyleCheckoutPresenterInterface {

    companion object

    private lateinit var fragment: LifestyleCheckoutFragment
    private lateinit var presenterMain: MainPresenterInterface
    private lateinit var lifestyle: Lifestyle
    private lateinit var cardsRequest: CardsRequest
    private lateinit var lastPaymentMethod: LastPaymentMethod
    private lateinit var orderForProduct: OrderCreateForProduct

    /**
     * googlePayFeature is assigned only in onViewCreationFinished, so isContentVisible,
     * updatePayButton and the progress checks need the view to have been created first.
     */
    private lateinit var guestCheckoutEmailFeature: SubscriptionGuestCheckoutEmailFeature
    private lateinit var googlePayFeature: GooglePayFeature
    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature
    /**
     * Null until a method is chosen; pay() uses it to pick between card id and Google Pay token,
     * and the Stripe result handlers force-unwrap it.
     */
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    /**
     * True from the start of Stripe authentication until its result is handled; it keeps the full
     * progress dialog visible and is saved across recreation.
     */
    private var isPaymentAuthentication = false
    /**
     * Set by any order creation error; back() then drops the listeners and clears lifestyle data
     * before leaving.
     */
    private var isErrorOnOrderCreation = false
    /**
     * Guest email from the email dialog; each new card or Google Pay attempt resets it to null, so
     * authorized users send no email.
     */
    private var emailForPay: String? = null
    /**
     * Filled only by the Google Pay token callback and not written to the saved state.
     */
    private var stripeTokenGooglePay: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenterMain = activityPresenter as MainPresenterInterface
        fragment = getFragment() as LifestyleCheckoutFragment

        lifestyle = App.injector.lifestyle
        cardsRequest = App.injector.cards.cardsRequest
        lastPaymentMethod = App.injector.checkout.lastPaymentMethod
        orderForProduct = App.injector.checkout.orderCreateForProduct

        // Restores the values that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null) {
            paymentMethod = savedInstanceState.getParcelable("paymentMethod")
            isPaymentAuthentication = savedInstanceState.getBoolean("isPaymentAuthentication")
            isErrorOnOrderCreation = savedInstanceState.getBoolean("isErrorOnOrderCreation")
            emailForPay = savedInstanceState.getString("emailForPay")
        }

        // Guests reach payment through this dialog: with Google Pay chosen it launches Google Pay,
        // whose token callback later calls pay(); otherwise it pays straight away with the
        // selected card.
        guestCheckoutEmailFeature = SubscriptionGuestCheckoutEmailFeature(object : SubscriptionGuestCheckoutEmailFeature.Listener {
            override fun setEmailForPay(email: String) {
                emailForPay = email
            }

            override fun onPayClicked() {
                if (!App.injector.isAuthorized && paymentMethod == Analytics.CheckoutPaymentMethod.GooglePay) {
                    googlePayFeature.payWithGoogle(ShopUtils.ZERO_PRICE, Currency.USD, false)
                } else {
                    pay()
                }
            }
        }, activity)

        // These three listeners stay active until clearAndNotifyAfterPossibleOrderCreation
        // unregisters them.
        registerRequestListener(lifestyle, lifestyleListener)
        registerRequestListener(cardsRequest, cardsListener)
        registerRequestListener(orderForProduct, createOrderForProductListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // The feature belongs to the main presenter, so this presenter and listener are
        // re-attached on every view creation.
        googlePayFeature = presenterMain.googlePayFeature
        googlePayFeature.setPresenter(this)
        googlePayFeature.setListener(object : GooglePayFeature.Listener {
            override fun onGooglePayReadyChecked(isReady: Boolean) {
                // Readiness may be reported after the fragment has left, so UI updates are skipped
                // then.
                if (fragment.isRemovedOrDetached) return
                updatePayButton()
                updateContentAndProgressVisibility()
            }
            // Google Pay becomes the remembered method before pay(), which sends the token because
            // paymentMethod is not Card.
            override fun onGooglePayStripeTokenReceived(stripeToken: String, card: String?) {
                lastPaymentMethod.isGooglePaySelected = true
                paymentMethodsBottomSheetFeature.dismissDialog()
                updatePayButton()
                stripeTokenGooglePay = stripeToken
                pay()
            }
            override fun onGooglePayError(error: Map<String, String?>?) {}
            override fun onGooglePayCancelled() {}
        })
        paymentMethodsBottomSheetFeature = PaymentMethodsBottomSheetFeature(this, activity)

        requestDataIfRequired()
        updateView()
        updatePayButton()

        App.injector.stripe.requestStripeKeyIfRequired()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        (activity as MainActivity).updateAppBarVisibility(visible = false)
        (activity as MainActivity).updateBottomNavigationBarVisibility(visible = false)
        setTitle(R.string.checkout_title)
    }

    /**
     * The price shown is always zero USD, set only once lifestyle data has loaded.
     */
    private fun updateView() {
        if (lifestyle.data != null) fragment.setPrice(ShopUtils.ZERO_PRICE, Currency.USD)
    }

    /**
     * Requests only what is still missing; the error snackbars reuse it as their retry action.
     */
    private fun requestDataIfRequired() {
        requestLifestyleIfRequired()
        requestCardsIfRequired()
    }

    private fun requestLifestyleIfRequired() {
        if (lifestyle.data == null) lifestyle.requestLifestyle()
    }

    private fun requestCardsIfRequired() {
        if (cardsRequest.cards == null) cardsRequest.requestCards()
    }

    /**
     * True only when Google Pay readiness is known (true or false), cards are loaded and lifestyle
     * data exists.
     */
    override fun isContentVisible(): Boolean {
        return googlePayFeature.isReady != null &&
                cardsRequest.cards != null &&
                lifestyle.data != null
    }

    private fun updatePayButton() {
        // The button waits until both cards and Google Pay readiness are known.
        if (cardsRequest.cards == null || googlePayFeature.isReady == null) return

        // Example: readiness false with Google Pay remembered gives false, so the selected card is
        // offered instead.
        val isGooglePaySelected = googlePayFeature.isReady!! && lastPaymentMethod.isGooglePaySelected

        fragment.updatePayButton(cardsRequest.selectedCard, isGooglePaySelected, false)

        // Terms stay unset while neither Google Pay nor a card is selected
        val isAgreementVisible = if (isGooglePaySelected || cardsRequest.selectedCard != null) !isGooglePaySelected else null
        // Worked cases: Google Pay selected passes false, a card without Google Pay passes true.
        fragment.updateTerms(isAgreementVisible)
    }

    /**
     * Authorized users go straight to Google Pay; guests first enter an email, and the dialog's
     * pay action launches Google Pay.
     */
    override fun onPayWithGoogleClicked(fromPayWithOtherMethodDialog: Boolean) {
        paymentMethod = Analytics.CheckoutPaymentMethod.GooglePay
        emailForPay = null

        if (!App.injector.isAuthorized) {
            guestCheckoutEmailFeature.showEmailRequestDialog(source = Analytics.Source.LifestyleCheckout)
        } else {
            googlePayFeature.payWithGoogle(ShopUtils.ZERO_PRICE, Currency.USD, false)
        }

        if (fromPayWithOtherMethodDialog) {
            analyticsCheckoutPayButtonClicked()
        }
    }

    /**
     * With no selected card the payment methods sheet opens and the method is cleared; otherwise
     * the selected card is charged.
     */
    override fun onPayClicked() {
        if (cardsRequest.selectedCard == null) {
            onPayWithOtherMethodClicked(fromPayWithGoogleOrCardButton = false)
            paymentMethod = null

            analyticsCheckoutPayButtonClicked()
        } else {
            handlePayByCardAfterCardSelection()
        }
    }

    /**
     * A card picked in the sheet becomes the remembered method and is paid with immediately.
     */
    override fun onPaymentMethodsSheetCardSelected(card: Long) {
        lastPaymentMethod.selectCard(card)
        updatePayButton()

        handlePayByCardAfterCardSelection()
    }

    /**
     * The new card returns through onActivityResult under REQUEST_CARD_FOR_PAY.
     */
    override fun onPaymentMethodsSheetCardAddClicked() {
        startActivityForResult(Intent(context, CardActivity::class.java), Requests.REQUEST_CARD_FOR_PAY)

        analytics.startCardAdded(Analytics.CardAddedSource.LifestyleCheckout)
    }

    override fun onPaymentMethodsSheetGooglePayClicked() {
        onPayWithGoogleClicked()
    }

    override fun onPayWithOtherMethodClicked(fromPayWithGoogleOrCardButton: Boolean) {
        // Force-unwraps Google Pay readiness, so it must only run after readiness has been
        // reported.
        paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(cardsRequest.cards, googlePayFeature.isReady!!)
    }

    /**
     * Retry repeats the same method: Google Pay restarts its whole flow for a new token, any other
     * method resends the order with the stored card and email.
     */
    override fun onPaymentFailedRetry() {
        if (paymentMethod == Analytics.CheckoutPaymentMethod.GooglePay) {
            onPayWithGoogleClicked(fromPayWithOtherMethodDialog = false)
        } else {
            pay()
        }
    }

    override fun onPaymentFailedChangePaymentMethod() {
        onPayWithOtherMethodClicked(fromPayWithGoogleOrCardButton = false)
    }

    /**
     * Shared by the pay button, sheet card selection and a successful card addition.
     */
    private fun handlePayByCardAfterCardSelection() {
        paymentMethod = Analytics.CheckoutPaymentMethod.Card
        emailForPay = null

        if (!App.injector.isAuthorized) {
            guestCheckoutEmailFeature.showEmailRequestDialog(source = Analytics.Source.LifestyleCheckout)
        } else {
            pay()
        }

        analyticsCheckoutPayButtonClicked()
    }

    private fun analyticsCheckoutPayButtonClicked() {
        analytics.lifestyleSubscriptionPayButtonClicked(createCheckoutAnalyticsAttributes())
    }

    /**
     * cardsExist reflects whether a card is selected, not whether any cards are saved.
     */
    private fun createCheckoutAnalyticsAttributes(): Map<String, Any?> {
        return analytics.createLifestyleSubscriptionAttributes(
            checkoutPaymentMethod = paymentMethod,
            userAuthorized = App.injector.isAuthorized,
            googlePayWithCardsVisible = googlePayFeature.isReady,
            cardsExist = cardsRequest.selectedCard != null)
    }

    /**
     * Example: with Card, paymentMethodId is the selected card id and stripeTokenId is null; with
     * Google Pay or null, paymentMethodId is null and the stored Google Pay token is sent.
     */
    private fun pay() {
        orderForProduct.requestOrderCreate(
            email = emailForPay,
            paymentMethodId = if (paymentMethod == Analytics.CheckoutPaymentMethod.Card) lastPaymentMethod.selectedCardId else null,
            stripeTokenId = if (paymentMethod != Analytics.CheckoutPaymentMethod.Card) stripeTokenGooglePay else null,
            deliveryAddressCountry = ProfileType.Store.WW,
            modificationId = 0,
            dropId = null,
            merchantId = 0,
            deliveryOptionId = 0,
            bonusPoints = null,
            sendOrderCreatedEventToAnalytics = true,
            source = WebClient.OrderOrSubscriptionSource.SubscriptionProduct,
            categoryId = null,
            pushId = SplashPresenter.pushId,
            isSubscriptionOnOrderSelected = false)
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // When the checkout fragment is not in the current stack, only the progress dialog is
        // hidden.
        if (activity.findFragmentByTagInCurrentStackNullable("lifestyle_checkout") == null) {
            activity.hideProgressDialog()
            return
        }

        // Initial progress shows while cards load with none cached, while Google Pay readiness is
        // unknown, or while lifestyle loads with no data.
        val isInitialProgressVisible = (cardsRequest.cards == null && cardsRequest.isUpdating) ||
                googlePayFeature.isReady == null ||
                (lifestyle.data == null && lifestyle.isUpdating)
        setInitialProgressVisibility(isInitialProgressVisible)
    }

    override fun isProgressDialogSmallVisible(): Boolean {
        return googlePayFeature.isProgressVisible
    }

    override fun isProgressDialogFullVisible(): Boolean {
        // The full dialog covers both order creation and Stripe authentication.
        return orderForProduct.isUpdating || isPaymentAuthentication
    }

    override fun getProgressDialogFullMessage(): String? {
        return fragment.getString(R.string.checkout_payment_processing)
    }

    override fun getHasOptionsMenu(): Boolean {
        return true
    }

    /**
     * Up and back both go through back(), so the cleanup after a failed order runs on either path.
     */
    override fun onOptionsItemUpSelected(): Boolean {
        back()
        return false
    }

    override fun onBackPressed(): Boolean {
        back()
        return false
    }

    override fun isToolbarAsActionBarEnabled(): Boolean {
        return true
    }

    override fun isToolbarHomeAsUpEnabled(): Boolean {
        return true
    }

    /**
     * Called after a successful order, or on leaving after a failed one; listeners are removed
     * before lifestyle data is cleared.
     */
    private fun clearAndNotifyAfterPossibleOrderCreation() {
        unregisterRequestListeners()
        lifestyle.clearAndNotify()
    }

    private fun back() {
        if (isErrorOnOrderCreation) clearAndNotifyAfterPossibleOrderCreation()
        presenterMain.moveBackFromCheckoutLifestyle()
    }

    /**
     * Both force-unwraps require a loaded Stripe API and a client secret from the order request;
     * the flag keeps the full progress visible until the result returns.
     */
    private fun authenticatePayment() {
        isPaymentAuthentication = true
        setActivityStartedForResult(true)

        App.injector.stripe.stripeApi!!.handleNextActionForPayment(activity.activity as ComponentActivity, orderForProduct.clientSecret!!)
        analytics.threeDSecureAuthenticationStart(
            source = Analytics.Source.LifestyleCheckout,
            isSetupIntent = false,
            paymentMethod = paymentMethod!!,
            checkoutPlanSubscriptionId = null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful card addition closes the sheet and pays with the card path right away.
        if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            paymentMethodsBottomSheetFeature.dismissDialog()
            updatePayButton()
            handlePayByCardAfterCardSelection()
        }

        // Every result is also passed to Google Pay and Stripe, each of which checks the request
        // code itself.
        googlePayFeature.onActivityResult(requestCode, resultCode, data)

        // Without a Stripe API no authentication result can be handled, so the flag is just
        // cleared.
        if (App.injector.stripe.stripeApi != null) {
            App.injector.stripe.stripeApi!!.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    // Status is read before branching so analytics receives it whatever the
                    // outcome.
                    val status = result.intent.status

                    // Outcome codes: 1 succeeded, 2 failed, 0 unknown
                    if (result.outcome == 1) {
                        // After successful authentication the order is created again from the
                        // payment intent id.
                        orderForProduct.requestOrderCreate(result.intent.id!!, false, source = WebClient.OrderOrSubscriptionSource.SubscriptionProduct)
                    } else if (result.outcome == 2) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@LifestyleCheckoutPresenter)
                    } else if (result.outcome == 0) {
                        CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@LifestyleCheckoutPresenter)
                    }

                    // Cleared after any outcome so the full progress dialog can close.
                    isPaymentAuthentication = false
                    updateProgressVisibility()

                    analytics.threeDSecureAuthenticationResult(
                        source = Analytics.Source.LifestyleCheckout,
                        isSetupIntent = false,
                        paymentMethod = paymentMethod!!,
                        checkoutPlanSubscriptionId = null,
                        result = result.outcome,
                        status = status)
                }

                // Any Stripe exception is shown as an unknown error and the raw exception text
                // goes to analytics.
                override fun onError(exception: java.lang.Exception) {
                    CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@LifestyleCheckoutPresenter)

                    isPaymentAuthentication = false
                    updateProgressVisibility()

                    analytics.threeDSecureAuthenticationResult(
                        source = Analytics.Source.LifestyleCheckout,
                        isSetupIntent = false,
                        paymentMethod = paymentMethod!!,
                        checkoutPlanSubscriptionId = null,
                        result = null,
                        status = null,
                        error = exception.toString())
                }
            })
        } else {
            isPaymentAuthentication = false
            updateProgressVisibility()
        }
    }

    /**
     * Saves the payment choice, both flags and the guest email under the keys read back in
     * onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("paymentMethod", paymentMethod)
        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication)
        outState.putBoolean("isErrorOnOrderCreation", isErrorOnOrderCreation)
        outState.putString("emailForPay", emailForPay)
    }

    override fun onPolicyClicked() {
        CommonUtils.openPolicy(this)
    }

    override fun onTermsClicked() {
        CommonUtils.openTerms(this)
    }

    override fun onPaymentMethodsSheetDismissed(isPaymentMethodSelected: Boolean) {}

    /**
     * Errors show a retry snackbar only while the screen still lacks content; once content is
     * visible they are ignored.
     */
    private val cardsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updatePayButton()
        }
        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
        override fun onError(error: RequestError) {
            if (!isContentVisible()) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestDataIfRequired() }
            }
        }
    }

    /**
     * Same error handling as the cards listener, but a state change refreshes the price.
     */
    private val lifestyleListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updateView()
        }
        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
        override fun onError(error: RequestError) {
            if (!isContentVisible()) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestDataIfRequired() }
            }
        }
    }

    private val createOrderForProductListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            // A successful request without an order means the payment still needs authentication;
            // with an order the checkout ends and navigates to lifestyle.
            if (orderForProduct.order == null) {
                authenticatePayment()
            } else {
                clearAndNotifyAfterPossibleOrderCreation()

                // Analytics
                analytics.lifestyleSubscriptionCreated(createCheckoutAnalyticsAttributes())

                presenterMain.moveToLifestyleFromLifestyleCheckoutAfterPayment()
            }
        }
        override fun updateProgress() {
            updateProgressVisibility()
        }
        override fun onError(error: RequestError) {
            // Marks the error so leaving the screen clears lifestyle data; a failure dialog
            // appears when content is visible, otherwise a toast.
            isErrorOnOrderCreation = true

            analytics.lifestyleSubscriptionError(
                message = error.toPrintableString(),
                checkoutAttributes = createCheckoutAnalyticsAttributes())

            if (isContentVisible()) {
                CheckoutFragment.showPaymentFailedDialog(activity, error.toPrintableString(), this@LifestyleCheckoutPresenter)
            } else {
                Toast.showErrorToast(error)
            }
        }
    }
}
