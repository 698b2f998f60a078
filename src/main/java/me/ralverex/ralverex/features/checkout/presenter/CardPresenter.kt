/*
 * Runs a card-entry screen: it reads field text from CardActivity, checks it on each edit, focus
 * loss and submit, shows per-field errors, and enables the add button only when every field is
 * filled and a billing country is picked. A valid submit goes through cardAdd, whose listener
 * either finishes with RESULT_OK when the response holds a card or starts Stripe setup-intent
 * confirmation. That result comes back in onActivityResult and is sent through cardAdd again with
 * the payment method id. The last delivery address is fetched once to prefill the billing country,
 * and two flags persist across recreation via the saved-state bundle.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.stripe.android.ApiResultCallback
import com.stripe.android.SetupIntentResult
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams
import java.util.Calendar
import java.util.regex.Pattern
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardAdd
import me.ralverex.ralverex.features.checkout.view.Card
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.view.utils.watcher.CardExpirationDateTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.CardType
import me.ralverex.ralverex.features.profile.model.DeliveryAddressRequest
import me.ralverex.ralverex.utils.Analytics

class CardPresenter : BasePresenter(), CardPresenterInterface {

	companion object {
		/**
		 * Whole-string US ZIP match: five digits, optionally a dash and four more, so "12345" and
		 * "12345-6789" pass but "1234" and "12345-67" fail.
		 */
		val PATTERN_POSTCODE_US: Pattern = Pattern.compile("[0-9]{5}(-[0-9]{4})?", Pattern.DOTALL)
	}

	private lateinit var activity: CardActivity
	private lateinit var cardAdd: CardAdd
	/**
	 * True from the start of setup-intent confirmation until its result, or the lack of a Stripe
	 * API, is handled in onActivityResult; it keeps the full saving dialog up.
	 */
	private var isPaymentAuthentication = false
	/**
	 * Set once the delivery address has been applied; it gates content visibility and stops the
	 * address being fetched or applied again after recreation.
	 */
	private var isInitialized: Boolean = false
	private lateinit var deliveryAddress: DeliveryAddressRequest

	override fun onViewCreationStarted(savedInstanceState: Bundle?) {
		super.onViewCreationStarted(savedInstanceState)
		activity = getActivity() as CardActivity

		// Flags are restored before the isInitialized check below, so a recreated screen that
		// already applied its address does not fetch it again.
		if (savedInstanceState != null) {
			isPaymentAuthentication = savedInstanceState.getBoolean("isPaymentAuthentication")
			isInitialized = savedInstanceState.getBoolean("isInitialized")
		}

		// The add request is obtained through restoreOrCreateViewModel under the class-name key,
		// with a Creator that builds a new one from the injector.
		@Suppress("UNCHECKED_CAST")
		cardAdd = restoreOrCreateViewModel(CardAdd::class.java.name, Creator { App.injector.cards.createCardAddRequest() }) as CardAdd
		deliveryAddress = App.injector.deliveryAddress.deliveryAddress
		registerRequestListener(cardAdd, cardAddRequestListener)
		registerRequestListener(deliveryAddress, deliveryAddressListener)

		// Fetches only when not initialized and no address is cached; a cached address is applied
		// in onViewCreationFinished instead.
		if (!isInitialized) when (deliveryAddress.lastDeliveryAddress) {
			null -> deliveryAddress.requestLastDeliveryAddress()
			else -> {}
		}
	}

	override fun onViewCreationFinished(savedInstanceState: Bundle?) {
		super.onViewCreationFinished(savedInstanceState)
		// The address is applied before onBillingCountryChanged so the hint and postcode checks
		// follow the prefilled country.
		initDeliveryAddressIfPossible()
		onBillingCountryChanged()

		// The discount is passed on only when the key is present, rather than defaulting to 0.
		if (intent.extras != null && intent.extras!!.containsKey("isBuy2ItemsDiscountInDollars")) {
			activity.setBuy2ItemsDiscountInDollars(intent.extras!!.getInt("isBuy2ItemsDiscountInDollars"))
		}
	}

	override fun isContentVisible(): Boolean {
		return isInitialized
	}

	override fun isInitialized(): Boolean {
		return isInitialized
	}

	override fun onCardAddClicked() {
		onCardAddClicked(true)
	}

	override fun onActionDoneClicked() {
		onCardAddClicked(false)
	}

	/**
	 * The button path (true) moves the keyboard to the first bad field; the keyboard done action
	 * (false) only shows errors.
	 */
	private fun onCardAddClicked(focusFirstErrorField: Boolean) {
		val card = card
		// Short-circuits in order, so the postcode is checked only after the card passes; any
		// failure reruns validate with required-field errors on.
		if (isCardAddButtonEnabled && card.validateCard() && validateBillingPostcode()) {
			requestCardAdd(card)
			analytics.cardAdd(true)
		} else {
			validate(false)
			if (focusFirstErrorField) focusOnFirstErrorField(card)
			analytics.cardAdd(false)
		}
	}

	/**
	 * Only presence is checked here; postcode format is checked in validateBillingPostcode, so the
	 * button can be enabled while the ZIP is malformed.
	 */
	private val isCardAddButtonEnabled: Boolean
		get() = activity.cardholderName.isNotEmpty() &&
				activity.cardNumber.isNotEmpty() &&
				activity.expDate.isNotEmpty() &&
				activity.cvc.isNotEmpty() &&
				activity.billingPostcode.isNotEmpty() &&
		        null != activity.selectedBillingCountryCode

	/**
	 * Empty fails; only US codes are format-checked, so any non-empty text, e.g. "ABC" with GB,
	 * passes for other countries.
	 */
	private fun validateBillingPostcode(): Boolean {
		if (activity.billingPostcode.isNotEmpty()) {
			if (isUsCountry && !PATTERN_POSTCODE_US.matcher(activity.billingPostcode).matches()) return false
			return true
		}
		return false
	}

	private fun updateCardAddButton() {
		activity.setCardAddButtonEnabled(isCardAddButtonEnabled)
	}

	/**
	 * Rebuilt from the current field text on every read, so each check sees the latest input;
	 * month and year are split out of the expiry text.
	 */
	private val card: Card
		get() = Card(activity.cardholderName, activity.cardNumber, CardExpirationDateTextWatcher.getMonth(activity.expDate), CardExpirationDateTextWatcher.getYear(activity.expDate), activity.cvc)

	private fun requestCardAdd(card: Card) {
		// The country is non-null here because the only caller reaches this after
		// isCardAddButtonEnabled checked it.
		cardAdd.requestCardAdd(card, activity.selectedBillingCountryCode!!, activity.billingPostcode, false)
	}

	/**
	 * Fields are checked in screen order and only the first failing one gets the keyboard; the
	 * cardholder name is not part of this check.
	 */
	private fun focusOnFirstErrorField(card: Card) {
		if (!card.validateNumber()) activity.showKeyboardForCardNumber()
		else if (!card.validateExpiryDate()) activity.showKeyboardForExpDate()
		else if (!card.validateCVC()) activity.showKeyboardForCvc()
		else if (!validateBillingPostcode()) activity.showKeyboardForBillingPostcode()
	}

	override fun onCardholderNameChanged() {
		activity.showCardholderNameError(null)
		updateCardAddButton()
	}

	override fun onCardNumberChanged() {
		val cardNumber = activity.cardNumber
		val card = card
		val cardType = CardType.getType(cardNumber)
		// The wrong-number error appears only when the length equals the detected type's card
		// length, so partly typed numbers are not flagged.
		if (cardNumber.length == cardType.cardNumberLength && !card.validateNumber()) activity.showCardNumberError(R.string.card_wrong_card_number)
		else activity.showCardNumberError(null)
		// The CVC is rechecked strictly because the brand taken from the number sets the allowed
		// CVC length.
		checkCvc(true)
		val imageRes = CardType.getType(cardNumber).getImageRes(false)
		// The unknown-type icon is passed as null instead of being shown.
		activity.updateCardNumberImage(if (imageRes != R.drawable.card_type_unknown_small) imageRes else null)
		updateCardAddButton()
	}

	override fun onCvcChanged() {
		checkCvc(false)
		updateCardAddButton()
	}

	private fun checkCvc(strictRule: Boolean) {
		val card = card
		val cvc = activity.cvc
		// Strict mode uses validateCVC; lenient mode, used while typing the CVC, flags only input
		// longer than the brand maximum, e.g. "1234" when the maximum is 3.
		if (cvc.isNotEmpty() && if (strictRule) !card.validateCVC() else cvc.length > card.brand.maxCvcLength) activity.showCvcError(R.string.card_wrong_cvc)
		else activity.showCvcError(null)
	}

	override fun onExpDateChanged() {
		val expDate = activity.expDate
		val card = card
		// Checked only once fully typed, otherwise cleared; both month and year bad gives the
		// generic message, one bad gives its own, and both good but date invalid gives the generic
		// one.
		if (expDate.length == CardExpirationDateTextWatcher.getExpDateMaxLength(expDate)) {
			val validExpiryMonth = card.validateExpMonth()
			val calendar = Calendar.getInstance()
			val validExpiryYear = card.validateExpYear(calendar)
			val validExpiryDate = card.validateExpiryDate(calendar)
			if (validExpiryMonth && validExpiryYear && validExpiryDate) activity.showExpDateError(null)
			else activity.showExpDateError(if (!validExpiryMonth && !validExpiryYear) R.string.card_wrong_expiration_date else if (!validExpiryMonth) R.string.card_wrong_expiration_date_month else if (!validExpiryYear) R.string.card_wrong_expiration_date_year else R.string.card_wrong_expiration_date)
		} else activity.showExpDateError(null)
		updateCardAddButton()
	}

	override fun onFieldFocusLost() {
		validate(true)
	}

	/**
	 * With skipMandatoryErrors true (focus loss, country change) only non-empty malformed fields
	 * are flagged; false (failed submit) also marks empty fields required. Errors are only set
	 * here, never cleared.
	 */
	private fun validate(skipMandatoryErrors: Boolean) {
		val cardholderName = activity.cardholderName
		val cardNumber = activity.cardNumber
		val expDate = activity.expDate
		val cvc = activity.cvc
		val postcode = activity.billingPostcode
		val card = card

		if (!skipMandatoryErrors && cardholderName.isEmpty()) activity.showCardholderNameError(R.string.card_field_required)

		if (!skipMandatoryErrors && cardNumber.isEmpty()) activity.showCardNumberError(R.string.card_field_required)
		else if (cardNumber.isNotEmpty() && !card.validateNumber()) activity.showCardNumberError(R.string.card_wrong_card_number)

		if (!skipMandatoryErrors && expDate.isEmpty()) activity.showExpDateError(R.string.card_field_required)
		else if (expDate.isNotEmpty()) {
			val validExpiryMonth = card.validateExpMonth()
			val calendar = Calendar.getInstance()
			val validExpiryYear = card.validateExpYear(calendar)
			val validExpiryDate = card.validateExpiryDate(calendar)
			if (!validExpiryMonth || !validExpiryYear || !validExpiryDate) activity.showExpDateError(if (!validExpiryMonth && !validExpiryYear) R.string.card_wrong_expiration_date else if (!validExpiryMonth) R.string.card_wrong_expiration_date_month else if (!validExpiryYear) R.string.card_wrong_expiration_date_year else R.string.card_wrong_expiration_date)
		}

		if (!skipMandatoryErrors && cvc.isEmpty()) activity.showCvcError(R.string.card_field_required)
		else if (cvc.isNotEmpty() && !card.validateCVC()) activity.showCvcError(R.string.card_wrong_cvc)

		if (!skipMandatoryErrors && postcode.isEmpty()) activity.showBillingPostcodeError(R.string.card_field_required)
		else if (postcode.isNotEmpty() && !validateBillingPostcode()) activity.showBillingPostcodeError(invalidBillingPostCodeError)
	}

	override fun updateProgressVisibility() {
		super.updateProgressVisibility()
		// The initial spinner shows only while content is hidden and the address request is
		// updating.
		setInitialProgressVisibility(if (isContentVisible()) false else deliveryAddress.isUpdating)
		// The full dialog covers both the add request and a pending authentication.
		activity.setProgressDialogFullVisibility(cardAdd.isUpdating || isPaymentAuthentication, R.string.card_saving)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		val stripeApi = App.injector.stripe.stripeApi
		// Without a Stripe API the flag is still cleared so the saving dialog does not stay up.
		if (stripeApi != null) {
			stripeApi.onSetupResult(requestCode, data, object : ApiResultCallback<SetupIntentResult> {
				override fun onSuccess(result: SetupIntentResult) {
					val status = result.intent.status
					// SUCCEEDED re-sends the add with the payment method id and current card;
					// other outcomes such as CANCELED show nothing but still clear the flag below.
					if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) cardAdd.requestCardAdd(result.intent.paymentMethodId!!, false, card)
					else if (result.outcome == StripeIntentResult.Outcome.FAILED) activity.showSnackBar(R.string.card_confirmation_failed)
					else if (result.outcome == StripeIntentResult.Outcome.UNKNOWN) activity.showSnackBar(R.string.common_error_unknown)
					isPaymentAuthentication = false
					updateProgressVisibility()
					analytics.threeDSecureAuthenticationResult(Analytics.Source.Card, true, Analytics.CheckoutPaymentMethod.Card, null, result.outcome, status)
				}

				override fun onError(e: Exception) {
					activity.showSnackBar(R.string.common_error_unknown)
					isPaymentAuthentication = false
					updateProgressVisibility()
					analytics.threeDSecureAuthenticationResult(Analytics.Source.Card, true, Analytics.CheckoutPaymentMethod.Card, null, null, null, e.toString())
				}
			})
		} else {
			isPaymentAuthentication = false
			updateProgressVisibility()
		}
	}

	override fun getBillingCountries(): List<*> {
		return App.injector.config.geo.supportedCountriesSortedByName
	}

	private val isUsCountry: Boolean
		get() = "US" == activity.selectedBillingCountryCode

	private val isUkCountry: Boolean
		get() = "GB" == activity.selectedBillingCountryCode

	/**
	 * Hint follows the code: US gets ZIP, GB post code, others the combined label. Clearing then
	 * validate(true) re-flags a non-empty postcode under the new rules, e.g. "SW1A" after
	 * switching to US.
	 */
	override fun onBillingCountryChanged() {
		activity.setBillingPostcodeHint(if (isUsCountry) R.string.card_zip_code else if (isUkCountry) R.string.card_post_code else R.string.card_zip_post_code)
		activity.showBillingPostcodeError(null)
		validate(true)
		updateCardAddButton()
	}

	/**
	 * The error is cleared while typing; format is checked again on focus loss or submit.
	 */
	override fun onBillingPostcodeChanged() {
		activity.showBillingPostcodeError(null)
		updateCardAddButton()
	}

	private fun initDeliveryAddressIfPossible() {
		val deliveryAddressData = deliveryAddress.lastDeliveryAddress
		// Called from both onViewCreationFinished and the address listener; setting the flag first
		// makes it apply only once.
		if (!isInitialized && deliveryAddressData != null) {
			isInitialized = true
			activity.initDeliveryAddress(App.injector.config.geo.getCountryByCode(deliveryAddressData.countryCode), null)
			onBillingCountryChanged()
		}
	}

	override fun onErrorDialogDoneClicked() {
	}

	private fun confirmSetupIntent() {
		// Stays true until onActivityResult clears it, keeping the saving dialog visible through
		// updateProgressVisibility.
		isPaymentAuthentication = true
		// Relies on the add response having supplied paymentMethodId and clientSecret; reached
		// only when that response has no card.
		val params = ConfirmSetupIntentParams.create(cardAdd.paymentMethodId!!, cardAdd.clientSecret!!)
		val stripeApi = App.injector.stripe.stripeApi!!
		stripeApi.confirmSetupIntent(activity, params)
		analytics.threeDSecureAuthenticationStart(Analytics.Source.Card, true, Analytics.CheckoutPaymentMethod.Card, null)
	}

	/**
	 * Uses the same US / GB / other split as the postcode hint.
	 */
	private val invalidBillingPostCodeError: Int get() = if (isUsCountry) R.string.card_wrong_zip_code else if (isUkCountry) R.string.card_wrong_post_code else R.string.card_wrong_zip_post_code

	private fun handleBaseResponseError(error: RequestError) {
		// Set when the server reports a card error that is not tied to a single field
		var tryAnotherCard = false

		// All field errors are cleared first so only the server-reported one remains.
		activity.showCardholderNameError(null)
		activity.showCardNumberError(null)
		activity.showExpDateError(null)
		activity.showCvcError(null)
		activity.showBillingPostcodeError(null)

		// Network errors show a retry snackbar that reruns the submit with focus, and no dialog.
		if (error.isNetworkError) activity.showErrorSnackBarWithRetryOnNetworkError(error) { onCardAddClicked() }
		else {
			val baseResponseError: BaseResponse.Error? = error.baseResponseError
			// The first matching code wins in the order CVC, ZIP, month, year; a null error body
			// leaves tryAnotherCard false, so the dialog offers try again.
			if (baseResponseError != null) when {
				baseResponseError.containsCode("invalid_cvc") -> activity.showCvcError(R.string.card_wrong_cvc)
				baseResponseError.containsCode("incorrect_zip") -> activity.showBillingPostcodeError(invalidBillingPostCodeError)
				baseResponseError.containsCode("invalid_expiry_month") -> {
					activity.showExpDateError(R.string.card_wrong_expiration_date_month)
				}
				baseResponseError.containsCode("invalid_expiry_year") -> {
					activity.showExpDateError(R.string.card_wrong_expiration_date_year)
				}
				else -> tryAnotherCard = true
			}
			activity.showPaymentErrorDialog(error.toPrintableString(), if (tryAnotherCard) R.string.subscription_card_payment_try_another_card else R.string.subscription_card_payment_try_again)
		}
	}

	/**
	 * Saved under the same keys read back in onViewCreationStarted.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication)
		outState.putBoolean("isInitialized", isInitialized)
	}

	private val deliveryAddressListener: RequestBase.Listener = object : RequestBase.Listener {
		// Applies the address when its request finishes.
		override fun onStateUpdatedNotUpdating() = initDeliveryAddressIfPossible()
		override fun onError(error: RequestError) {
			// Address errors are reported only while content is still hidden; retry fetches the
			// address again.
			if (!isContentVisible()) {
				activity.showErrorSnackBarWithRetryOnNetworkError(error) { deliveryAddress.requestLastDeliveryAddress() }
			}
		}
		override fun updateProgress() = updateContentAndProgressVisibility()
	}

	private val cardAddRequestListener: RequestBase.Listener = object : RequestBase.Listener {
		override fun onStateUpdatedWithoutError() {
			// A successful response without a card means the card still needs setup-intent
			// confirmation; otherwise the screen closes with RESULT_OK.
			if (cardAdd.card == null) confirmSetupIntent()
			else {
				activity.setResult(Activity.RESULT_OK)
				activity.finish()
				analytics.sendCardAdded()
			}
		}

		// Errors update the fields and dialog, then are sent to analytics as printable text.
		override fun onError(error: RequestError) {
			handleBaseResponseError(error)
			analytics.cardAddError(error.toPrintableString())
		}

		override fun updateProgress() = updateProgressVisibility()
	}

}
