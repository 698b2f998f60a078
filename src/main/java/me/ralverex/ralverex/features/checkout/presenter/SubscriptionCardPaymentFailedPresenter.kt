/*
 * Lets the user enter a new card after a subscription payment failed, then adds that card and
 * retries the subscription charge. Field change handlers check input as the user types and enable
 * Next only when every field is filled; onNextClicked runs full validation and starts the chain.
 * The chain is: card add, optionally a Stripe setup-intent confirmation followed by a second card
 * add with the returned payment method, then a subscription charge, optionally a Stripe payment
 * authentication followed by a second charge carrying the intent id. Stripe results arrive through
 * onActivityResult, and three request listeners either move the flow forward or send errors to
 * handleBaseResponseError. Content stays hidden until the last delivery address is known, and
 * three flags survive recreation through the saved bundle.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.content.Intent
import android.os.Bundle
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams
import java.util.Calendar
import kotlin.properties.Delegates
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardAdd
import me.ralverex.ralverex.features.checkout.model.SubscriptionCharge
import me.ralverex.ralverex.features.checkout.view.Card
import me.ralverex.ralverex.features.checkout.view.SubscriptionCardPaymentFailedActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.common.view.utils.watcher.CardExpirationDateTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.CardType
import me.ralverex.ralverex.features.profile.model.DeliveryAddressRequest
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionCardPaymentFailedPresenter : BasePresenter(), SubscriptionCardPaymentFailedPresenterInterface {

    private lateinit var activity: SubscriptionCardPaymentFailedActivity
    /**
     * Becomes true once, when the last delivery address is first available; it gates content
     * visibility and is saved so a recreated screen neither re-requests the address nor re-runs
     * initDeliveryAddress.
     */
    private var isInitialized = false
    /**
     * True from the start of a Stripe setup confirmation or payment authentication until its
     * result callback runs; it keeps the full-screen progress shown and is saved across
     * recreation.
     */
    private var isPaymentAuthentication = false
    /**
     * Snapshot of the form as last sent to card add; compared on Next to skip a repeat card add,
     * and reset to null when card add fails.
     */
    private var formData: String? = null
    /**
     * Delegates.notNull throws if this is read before onViewCreationStarted assigns it.
     */
    private var subscriptionId: Long by Delegates.notNull()

    private lateinit var cardAdd: CardAdd
    private lateinit var deliveryAddress: DeliveryAddressRequest
    private lateinit var subscriptionCharge: SubscriptionCharge

    companion object {

        /**
         * Lives in the companion, so all instances share it; set to the current time on every
         * onViewCreationStarted, recreations included, with 0 as the default when never written.
         */
        val subscriptionCardPaymentFailedLastShownTimePreference = App.injector.getLongPreference("subscriptionCardPaymentFailedLastShownTime", 0)
    }

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as SubscriptionCardPaymentFailedActivity
        // Re-read from the intent on every creation rather than from the saved bundle; the literal
        // is only the fallback when the extra is missing.
        subscriptionId = getIntent().getLongExtra("subscriptionId", 304)

        // A null bundle means a first creation, so the flags keep their false/null defaults.
        if (savedInstanceState != null) {
            isPaymentAuthentication = savedInstanceState.getBoolean("isPaymentAuthentication")
            isInitialized = savedInstanceState.getBoolean("isInitialized")
            formData = savedInstanceState.getString("baseFormData")
        }

        // Both view models are looked up under their class name, with the lambda as the factory,
        // so an in-flight request can carry over a recreation; deliveryAddress instead always
        // comes straight from the injector.
        cardAdd = restoreOrCreateViewModel(CardAdd::class.java.name) { App.injector.cards.createCardAddRequest() }
        deliveryAddress = App.injector.deliveryAddress.getDeliveryAddress()
        subscriptionCharge = restoreOrCreateViewModel(SubscriptionCharge::class.java.name) { SubscriptionCharge() }

        // Listeners are registered before any request below is started, so no state update from
        // those requests is missed.
        registerRequestListener(cardAdd, cardAddRequestListener)
        registerRequestListener(deliveryAddress, deliveryAddressListener)
        registerRequestListener(subscriptionCharge, subscriptionChargeListener)

        // When reopened from recents, the screen redirects to WeeklyDropActivity; finish() does
        // not return from this method, so the remaining steps still run.
        if (getIntent().flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY > 0) {
            startActivity(Intent(getContext(), WeeklyDropActivity::class.java))
            activity.finish()
        }

        // The address is requested only on first initialisation and only when none is cached; with
        // a cached address, initDeliveryAddressIfPossible completes setup directly in
        // onViewCreationFinished.
        if (!isInitialized) {
            if (deliveryAddress.getLastDeliveryAddress() == null) {
                deliveryAddress.requestLastDeliveryAddress()
            }
        }

        // Stamped after the listeners and requests are set up, on every creation.
        subscriptionCardPaymentFailedLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        activity.setPaymentMethod(getIntent().getStringExtra("paymentMethod"))
        // May call onBillingCountryChanged itself; the unconditional call below still refreshes
        // the postcode hint and Next button when initialisation is skipped, such as after
        // recreation.
        initDeliveryAddressIfPossible()
        onBillingCountryChanged()

        // Shown only on first creation, so rotating the screen does not reopen the dialog.
        if (savedInstanceState == null && getIntent().getBooleanExtra("showInfoDialog", false)) {
            activity.showInfoDialog()
        }

        App.injector.stripe.requestStripeKeyIfRequired()
    }

    override fun isContentVisible() = isInitialized

    override fun isInitialized() = isInitialized

    /**
     * Back always opens WeeklyDropActivity, passing on the fromMain extra, and returns true.
     */
    override fun onFinishingAfterBackPress(): Boolean {
        super.onFinishingAfterBackPress()

        val intent = Intent(getContext(), WeeklyDropActivity::class.java)
                .putExtra("fromMain", getIntent().getBooleanExtra("fromMain", false))
        startActivity(intent)
        Router.animateStartFinishActivityFadeInOut(activity)

        return true
    }

    override fun onNextClicked() {
        // The Next button also moves the keyboard to the first invalid field; the keyboard's done
        // action does not.
        onNextClicked(true)
    }

    override fun onActionDoneClicked() {
        onNextClicked(false)
    }

    /**
     * Only a fully filled and valid form is submitted; otherwise every field is re-validated with
     * required-field errors shown.
     */
    private fun onNextClicked(focusOnFirstErrorField: Boolean) {

        val card = getCard()
        if (isNextButtonEnabled() && card.validateCard() && validateBillingPostcode()) {

            //to avoid unnecessary double requests if fields weren't changed
            val currentFormData = getFormData()
            val previousFormData = formData
            // Example: the user submits, card add succeeds, the charge fails and the user taps
            // Next again without edits; the snapshots match, so only the charge is retried and the
            // card is not added twice.
            if (previousFormData != null && previousFormData == currentFormData) {
                requestSubscriptionCharge()
            } else {
                formData = currentFormData
                requestCardAdd(card)
            }

            getAnalytics().onSubscriptionPaymentFailedNextClicked(valid = true)
        } else {
            validate(partial = false)

            if (focusOnFirstErrorField) {
                focusOnFirstErrorField(card)
            }

            getAnalytics().onSubscriptionPaymentFailedNextClicked(valid = false)
        }
    }

    private fun getFormData() =
            CommonUtils.getFormData(activity.getCardholderName(), activity.getCardNumber(), activity.getExpDate(), activity.getCvc(),
                    activity.getSelectedBillingCountryCode(), activity.getBillingPostcode())

    /**
     * Checks only that fields are non-empty and a country is selected, not that they are valid;
     * updateNextButton uses the same check for the button state.
     */
    private fun isNextButtonEnabled() =
            activity.getCardholderName().isNotEmpty()
                    && activity.getCardNumber().isNotEmpty()
                    && activity.getExpDate().isNotEmpty()
                    && activity.getCvc().isNotEmpty()
                    && activity.getBillingPostcode().isNotEmpty()
                    && activity.getSelectedBillingCountryCode() != null

    /**
     * Any non-empty postcode passes except for the US, where it must match
     * CardPresenter.PATTERN_POSTCODE_US.
     */
    private fun validateBillingPostcode(): Boolean {
        return activity.getBillingPostcode().isNotEmpty()
                && (!isUsCountry() || CardPresenter.PATTERN_POSTCODE_US.matcher(activity.getBillingPostcode()).matches())
    }

    private fun updateNextButton() {
        activity.setNextButtonEnabled(isNextButtonEnabled())
    }

    /**
     * Expiry month and year are parsed from the combined expiry text by
     * CardExpirationDateTextWatcher; the Card is rebuilt from the current fields on every call.
     */
    private fun getCard(): Card {
        val cardholderName = activity.getCardholderName()
        val cardNumber = activity.getCardNumber()
        val expMonth = CardExpirationDateTextWatcher.getMonth(activity.getExpDate())
        val expYear = CardExpirationDateTextWatcher.getYear(activity.getExpDate())
        val cvc = activity.getCvc()
        return Card(cardholderName, cardNumber, expMonth, expYear, cvc)
    }

    private fun requestCardAdd(card: Card) {
        // The country code is non-null here because onNextClicked reaches this only after
        // isNextButtonEnabled has checked it.
        cardAdd.requestCardAdd(card, activity.getSelectedBillingCountryCode()!!, activity.getBillingPostcode(), true)
    }

    /**
     * Only the first failing field, in the order number, expiry, CVC, postcode, gets the keyboard;
     * cardholder name is not checked here.
     */
    private fun focusOnFirstErrorField(card: Card) {
        when {
            !card.validateNumber() -> activity.showKeyboardForCardNumber()
            !card.validateExpiryDate() -> activity.showKeyboardForExpDate()
            !card.validateCVC() -> activity.showKeyboardForCvc()
            !validateBillingPostcode() -> activity.showKeyboardForBillingPostcode()
        }
    }

    /**
     * Editing clears the field's error; it is shown again by validate.
     */
    override fun onCardholderNameChanged() {
        activity.showCardholderNameError(null)
        updateNextButton()
    }

    override fun onCardNumberChanged() {
        val cardNumber = activity.getCardNumber()
        val card = getCard()

        //set error
        val cardType = CardType.getType(cardNumber)
        // A number error is shown only once the length equals the length for its detected type;
        // for a type of length 16, fifteen digits show no error even if wrong.
        val isCompleteNumber = cardNumber.length == cardType.cardNumberLength
        if (isCompleteNumber && !card.validateNumber()) {
            activity.showCardNumberError(R.string.card_wrong_card_number)
        } else {
            activity.showCardNumberError(null)
        }

        //check CVC with new card type
        checkCvc(true)

        //set image
        val aIcon = CardType.getType(cardNumber).getImageRes(false).let { if (it != R.drawable.card_type_unknown_small) it else null }
        activity.updateCardNumberImage(aIcon)

        updateNextButton()
    }

    override fun onCvcChanged() {
        checkCvc(false)
        updateNextButton()
    }

    /**
     * With full false, the check is only on length while the user types; for a brand whose maximum
     * CVC length is 3, a fourth digit flags the error. An empty CVC never shows an error here.
     */
    private fun checkCvc(full: Boolean) {

        //set error
        val card = getCard()
        val cvc = activity.getCvc()
        val isWrongCvc =
                if (cvc.isEmpty()) {
                    false
                } else if (full) {
                    !card.validateCVC()
                } else {
                    cvc.length > card.brand.maxCvcLength
                }
        if (isWrongCvc) {
            activity.showCvcError(R.string.card_wrong_cvc)
        } else {
            activity.showCvcError(null)
        }
    }

    override fun onExpDateChanged() {
        val expDate = activity.getExpDate()
        val card = getCard()
        // The date is judged only once it reaches the maximum length for its format; until then
        // any error is cleared.
        val isCompleteDate = expDate.length == CardExpirationDateTextWatcher.getExpDateMaxLength(expDate)
        if (isCompleteDate) {

            val isValidExpMonth = card.validateExpMonth()
            val currentCalendar = Calendar.getInstance()
            val isValidExpYear = card.validateExpYear(currentCalendar)
            val isValidExpiryDate = card.validateExpiryDate(currentCalendar)
            if (isValidExpMonth && isValidExpYear && isValidExpiryDate) {
                activity.showExpDateError(null)
            } else {
                // A bad month with a valid year shows the month message, a valid month with a bad
                // year the year message; any other failure, such as a valid month and year whose
                // date has passed, shows the general message.
                val error = if (!isValidExpMonth && isValidExpYear) {
                    R.string.card_wrong_expiration_date_month
                } else if (isValidExpMonth && !isValidExpYear) {
                    R.string.card_wrong_expiration_date_year
                } else {
                    R.string.card_wrong_expiration_date
                }
                activity.showExpDateError(error)
            }

        } else {
            activity.showExpDateError(null)
        }
        updateNextButton()
    }

    override fun onFieldFocusLost() {
        validate(true)
    }

    /**
     * With partial true, as on focus loss or country change, empty fields are left alone and only
     * wrong content is flagged; with partial false, empty fields get the required-field error too.
     * Errors are only set here, never cleared; the change handlers clear them.
     */
    private fun validate(partial: Boolean) {

        val cardholderName = activity.getCardholderName()
        val cardNumber = activity.getCardNumber()
        val expDate = activity.getExpDate()
        val cvc = activity.getCvc()
        val billingPostcode = activity.getBillingPostcode()
        val card = getCard()
        var isValidExpMonth: Boolean
        var isValidExpYear: Boolean
        var isValidExpiryDate: Boolean
        var currentCalendar: Calendar

        //cardholderName
        if (!partial && cardholderName.isEmpty()) {
            activity.showCardholderNameError(R.string.card_field_required)
        }

        //cardNumber
        if (!partial && cardNumber.isEmpty()) {
            activity.showCardNumberError(R.string.card_field_required)
        } else if (cardNumber.isNotEmpty() && !card.validateNumber()) {
            activity.showCardNumberError(R.string.card_wrong_card_number)
        }

        //expDate
        if (!partial && expDate.isEmpty()) {
            activity.showExpDateError(R.string.card_field_required)
        } else if (expDate.isNotEmpty()) {
            isValidExpMonth = card.validateExpMonth()
            // One Calendar instance is shared by the year and expiry checks so both compare
            // against the same moment.
            currentCalendar = Calendar.getInstance()
            isValidExpYear = card.validateExpYear(currentCalendar)
            isValidExpiryDate = card.validateExpiryDate(currentCalendar)
            if (!isValidExpMonth || !isValidExpYear || !isValidExpiryDate) {
                val error = if (!isValidExpMonth && isValidExpYear) {
                    R.string.card_wrong_expiration_date_month
                } else if (isValidExpMonth && !isValidExpYear) {
                    R.string.card_wrong_expiration_date_year
                } else {
                    R.string.card_wrong_expiration_date
                }
                activity.showExpDateError(error)
            }
        }

        //cvc
        if (!partial && cvc.isEmpty()) {
            activity.showCvcError(R.string.card_field_required)
        } else if (cvc.isNotEmpty() && !card.validateCVC()) {
            activity.showCvcError(R.string.card_wrong_cvc)
        }

        //billingPostcode
        if (!partial && billingPostcode.isEmpty()) {
            activity.showBillingPostcodeError(R.string.card_field_required)
        } else if (billingPostcode.isNotEmpty() && !validateBillingPostcode()) {
            activity.showBillingPostcodeError(getInvalidBillingPostCodeError())
        }
    }

    /**
     * Two separate indicators: the initial one covers loading the delivery address before content
     * shows, the full one covers card saving, charging and Stripe authentication.
     */
    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        val isInitialProgressVisible = !isContentVisible() && deliveryAddress.isUpdating()
        setInitialProgressVisibility(isInitialProgressVisible)

        val isFullProgressVisible = isPaymentAuthentication || cardAdd.isUpdating() || subscriptionCharge.isUpdating()
        // The label reads as payment processing while the charge is updating and as card saving
        // otherwise, including during authentication.
        activity.setProgressDialogFullVisibility(isFullProgressVisible, if (subscriptionCharge.isUpdating()) R.string.checkout_payment_processing else R.string.card_saving)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The same result is offered to both the payment and the setup handlers; Stripe's handlers
        // act only on a request code they own.
        App.injector.stripe.getStripeApi()
                ?.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {

                    override fun onSuccess(result: PaymentIntentResult) {

                        val status = result.intent.status
                        val outcome = result.outcome

                        when (result.outcome) {

                            com.stripe.android.StripeIntentResult.Outcome.SUCCEEDED -> {
                                // Retries the charge with the authenticated intent id; the
                                // response returns to subscriptionChargeListener, which may finish
                                // the screen or ask for more authentication.
                                subscriptionCharge.requestSubscriptionCharge(subscriptionId, result.intent.id!!)
                            }

                            com.stripe.android.StripeIntentResult.Outcome.FAILED -> {
                                activity.showSnackBar(R.string.checkout_authentication_failed)
                            }

                            com.stripe.android.StripeIntentResult.Outcome.UNKNOWN -> {
                                activity.showSnackBar(R.string.common_error_unknown)
                            }
                        }

                        // Cleared after every outcome, so the full progress hides whether
                        // authentication succeeded or not.
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        // The boolean argument is false for the payment-intent flow and true for
                        // the setup-intent flow below.
                        getAnalytics().threeDSecureAuthenticationResult(Analytics.Source.SubscriptionCardPaymentFailed, false, Analytics.CheckoutPaymentMethod.Card, null, outcome, status)
                    }

                    override fun onError(e: Exception) {
                        activity.showSnackBar(R.string.common_error_unknown)
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        getAnalytics().threeDSecureAuthenticationResult(Analytics.Source.SubscriptionCardPaymentFailed, false, Analytics.CheckoutPaymentMethod.Card, null, null, null, e.toString())
                    }
                })

        App.injector.stripe.getStripeApi()
                ?.onSetupResult(requestCode, data, object : ApiResultCallback<SetupIntentResult> {

                    override fun onSuccess(result: SetupIntentResult) {

                        val status = result.intent.status
                        val outcome = result.outcome

                        when (result.outcome) {

                            com.stripe.android.StripeIntentResult.Outcome.SUCCEEDED -> {
                                // Adds the card again with the confirmed payment method id; the
                                // result returns to cardAddRequestListener, which requests the
                                // charge once cardAdd.card is set.
                                cardAdd.requestCardAdd(result.intent.paymentMethodId!!, true, getCard())
                            }

                            com.stripe.android.StripeIntentResult.Outcome.FAILED -> {
                                activity.showSnackBar(R.string.card_confirmation_failed)
                            }

                            com.stripe.android.StripeIntentResult.Outcome.UNKNOWN -> {
                                activity.showSnackBar(R.string.common_error_unknown)
                            }
                        }

                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        getAnalytics().threeDSecureAuthenticationResult(Analytics.Source.SubscriptionCardPaymentFailed, true, Analytics.CheckoutPaymentMethod.Card, null, outcome, status)
                    }

                    override fun onError(e: Exception) {
                        activity.showSnackBar(R.string.common_error_unknown)
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        getAnalytics().threeDSecureAuthenticationResult(Analytics.Source.SubscriptionCardPaymentFailed, true, Analytics.CheckoutPaymentMethod.Card, null, null, null, e.toString())
                    }
                })
                ?: run {
                    isPaymentAuthentication = false
                    updateProgressVisibility()
                }
    }

    override fun getBillingCountries() = App.injector.config.geo.supportedCountriesSortedByName

    /**
     * The hint and error text depend on the country: zip code for US, post code for GB, a combined
     * wording otherwise. Partial validation then flags a postcode that no longer fits, such as a
     * postcode that fails the US pattern after switching to the US.
     */
    override fun onBillingCountryChanged() {
        activity.setBillingPostcodeHint(if (isUsCountry()) R.string.card_zip_code else if (isUkCountry()) R.string.card_post_code else R.string.card_zip_post_code)
        activity.showBillingPostcodeError(null)
        validate(partial = true)
        updateNextButton()
    }

    override fun onBillingPostcodeChanged() {
        activity.showBillingPostcodeError(null)
        updateNextButton()
    }

    private val deliveryAddressListener = object : RequestBase.Listener {

        override fun onStateUpdatedNotUpdating() {
            initDeliveryAddressIfPossible()
        }

        override fun onError(error: RequestError) {
            if (!isContentVisible()) {
                // The retry snackbar is shown only while content is still hidden, because then the
                // screen cannot be used without the address.
                activity.showErrorSnackBarWithRetryOnNetworkError(error) { deliveryAddress.requestLastDeliveryAddress() }
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    /**
     * Called both from onViewCreationFinished and whenever the address request stops updating; the
     * isInitialized check makes the setup run once.
     */
    private fun initDeliveryAddressIfPossible() {
        val model = deliveryAddress.getLastDeliveryAddress()
        if (!isInitialized && model != null) {
            isInitialized = true
            // The view is prefilled with the country of the last delivery address, looked up by
            // its code.
            activity.initDeliveryAddress(App.injector.config.geo.getCountryByCode(model.countryCode), null)
            onBillingCountryChanged()
        }
    }

    private val cardAddRequestListener = object : RequestBase.Listener {

        override fun onStateUpdatedWithoutError() {
            // A card add that returns no card needs a Stripe setup-intent confirmation first;
            // otherwise the card is ready and the charge is requested.
            if (cardAdd.card == null) {
                confirmSetupIntent()
            } else {
                requestSubscriptionCharge()
                getAnalytics().sendCardAdded()
            }
        }

        override fun onError(error: RequestError) {
            // Clearing the snapshot makes the next Next re-send card add even if the fields are
            // unchanged.
            formData = null //to reject
            handleBaseResponseError(error)
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    /**
     * Uses the client secret from the charge response; the result arrives in onActivityResult
     * through onPaymentResult.
     */
    private fun authenticatePayment() {
        isPaymentAuthentication = true
        App.injector.stripe.getStripeApi()!!.handleNextActionForPayment(activity, subscriptionCharge.clientSecret!!)
        getAnalytics().threeDSecureAuthenticationStart(Analytics.Source.SubscriptionCardPaymentFailed, false, Analytics.CheckoutPaymentMethod.Card, null)
    }

    private fun confirmSetupIntent() {
        isPaymentAuthentication = true

        // Needs the payment method id and client secret from the card add response; the result
        // arrives in onActivityResult through onSetupResult.
        val params = ConfirmSetupIntentParams.create(cardAdd.paymentMethodId!!, cardAdd.clientSecret!!)
        App.injector.stripe.getStripeApi()!!.confirmSetupIntent(activity, params)
        getAnalytics().threeDSecureAuthenticationStart(Analytics.Source.SubscriptionCardPaymentFailed, true, Analytics.CheckoutPaymentMethod.Card, null)
    }

    private val subscriptionChargeListener = object : RequestBase.Listener {

        override fun onStateUpdatedWithoutError() {
            // No client secret means the charge completed, so the user is sent to
            // WeeklyDropActivity with the success extra; a client secret means Stripe
            // authentication is required first.
            if (subscriptionCharge.clientSecret == null) {
                val intent = Intent(getContext(), WeeklyDropActivity::class.java)
                        .putExtra("fromSubscriptionPaymentSuccess", true)
                        .putExtra("fromMain", getIntent().getBooleanExtra("fromMain", false))

                startActivity(intent)
                activity.finish()
                Router.animateStartFinishActivityFadeInOut(activity)

                getAnalytics().onSubscriptionPaymentFailedChargeSuccessful()
            } else {
                authenticatePayment()
            }
        }

        override fun onError(error: RequestError) {
            handleBaseResponseError(error)
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    private fun isUsCountry() = "US" == activity.getSelectedBillingCountryCode()

    private fun isUkCountry() = "GB" == activity.getSelectedBillingCountryCode()

    private fun getInvalidBillingPostCodeError() =
            when {
                isUsCountry() -> R.string.card_wrong_zip_code
                isUkCountry() -> R.string.card_wrong_post_code
                else -> R.string.card_wrong_zip_post_code
            }

    /**
     * All field errors are cleared first, so only errors matching this response stay visible.
     */
    private fun handleBaseResponseError(error: RequestError) {

        activity.showCardholderNameError(null)
        activity.showCardNumberError(null)
        activity.showExpDateError(null)
        activity.showCvcError(null)
        activity.showBillingPostcodeError(null)

        if (error.isNetworkError) {
            // Retry goes through onNextClicked: after a card add error formData is null, so the
            // card is re-added; after a charge error the snapshot still matches, so only the
            // charge is retried.
            activity.showErrorSnackBarWithRetryOnNetworkError(error) { onNextClicked() }
        } else {

            val baseResponseError = error.getBaseResponseError()

            //an error code without a matching field suggests trying another card
            var tryAnotherCard = false
            if (baseResponseError != null) {

                if (baseResponseError.containsCode("invalid_cvc")) {
                    activity.showCvcError(R.string.card_wrong_cvc)
                } else if (baseResponseError.containsCode("incorrect_zip")) {
                    activity.showBillingPostcodeError(if (isUsCountry()) R.string.card_wrong_zip_code else if (isUkCountry()) R.string.card_wrong_post_code else R.string.card_wrong_zip_post_code)
                } else if (baseResponseError.containsCode("invalid_expiry_month")) {
                    activity.showExpDateError(R.string.card_wrong_expiration_date_month)
                } else if (baseResponseError.containsCode("invalid_expiry_year")) {
                    activity.showExpDateError(R.string.card_wrong_expiration_date_year)
                } else {
                    tryAnotherCard = true
                }
            }

            if (tryAnotherCard) {
                activity.showPaymentErrorDialog(error.toPrintableString(), R.string.subscription_card_payment_try_another_card)
            } else {
                activity.showPaymentErrorDialog(error.toPrintableString(), R.string.subscription_card_payment_try_again)
            }
        }
    }

    override fun onErrorDialogDoneClicked() {
        //do nothing
    }

    /**
     * The first charge attempt carries no intent id; the id is added only after a successful
     * payment authentication.
     */
    private fun requestSubscriptionCharge() {
        subscriptionCharge.requestSubscriptionCharge(subscriptionId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These keys match the ones read back in onViewCreationStarted; subscriptionId is not
        // saved because it is re-read from the intent.
        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication)
        outState.putBoolean("isInitialized", isInitialized)
        outState.putString("baseFormData", formData)
    }
}
