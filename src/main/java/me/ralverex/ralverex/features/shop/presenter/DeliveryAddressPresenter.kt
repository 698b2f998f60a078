/*
 * Runs the delivery-address form of checkout, for either the store flow or the weekly-drop flow as
 * chosen by isStore. onCreate picks the matching activity presenter, restores two flags, attaches
 * listeners to three requests and starts loading the last address, the cards and the cart or
 * product checkout. When the last address is available, initDeliveryAddressIfPossible fills the
 * fragment once. After that, every field edit recomputes the Next button, and focus loss or a
 * country change runs validate. Next validates and sends a save whose success moves on to
 * checkout, while back, up and onStop save without navigating.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.CardPresenter
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Geo
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.DeliveryAddressRequest
import me.ralverex.ralverex.features.profile.model.DeliveryAddressSaveRequest
import me.ralverex.ralverex.features.profile.model.GeoSuggestsRequest
import me.ralverex.ralverex.features.profile.model.dto.DeliveryAddressType
import me.ralverex.ralverex.features.profile.model.dto.GeoSuggest
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.view.DeliveryAddressFragment
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Presenter for DeliveryAddressFragment that reads every form value live from the fragment, so the
 * only form state it keeps itself is the two flags below plus the last chosen suggestion text.
 */
class DeliveryAddressPresenter :
    BaseStoreAnalyticsPresenter(),
    DeliveryAddressPresenterInterface {

    private lateinit var fragment :DeliveryAddressFragment
    /**
     * Only one of presenterMain and presenterWeeklyDrop is assigned in onCreate, so every use of
     * either one sits behind the same isStore check.
     */
    private lateinit var presenterMain :MainPresenterInterface
    private lateinit var presenterWeeklyDrop :WeeklyDropPresenterInterface

    /**
     * Becomes true once the form has been filled from the loaded address, so later request
     * callbacks never overwrite what the user typed; it is persisted in the Bundle.
     */
    private var isInitialized :Boolean = false
    /**
     * True while the collapsed summary card replaces the editable fields; it is set when a loaded
     * address is already complete and cleared by the edit button.
     */
    private var isAddressShortShown :Boolean = false
    private lateinit var geoSuggestsRequest :GeoSuggestsRequest
    private lateinit var deliveryAddressRequest :DeliveryAddressRequest
    private lateinit var deliveryAddressSaveRequest: DeliveryAddressSaveRequest

    override fun onCreate(savedInstanceState :Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast depends on the host activity's presenter type, so a mismatch with isStore fails
        // here with a ClassCastException.
        if (isStore) {
            presenterMain = activityPresenter as MainPresenterInterface
        } else {
            presenterWeeklyDrop = activityPresenter as WeeklyDropPresenterInterface
        }

        fragment = getFragment() as DeliveryAddressFragment

        // Parse savedInstanceState
        if (savedInstanceState != null) {
            // Restored before listeners are registered, so initDeliveryAddressIfPossible, which
            // checks this flag, does not refill a recreated form.
            isInitialized = savedInstanceState.getBoolean(BUNDLE_IS_INITIALIZED)
            isAddressShortShown = savedInstanceState.getBoolean(BUNDLE_IS_ADDRESS_SHORT_SHOWN)
        }

        // View Models
        deliveryAddressRequest = App.injector.deliveryAddress.getDeliveryAddress()
        // The save and suggestion requests are looked up by class name with a factory lambda,
        // while the last-address request always comes from the shared injector.
        deliveryAddressSaveRequest =
            restoreOrCreateViewModel(DeliveryAddressSaveRequest::class.java.getName()) {App.injector.deliveryAddress.createDeliveryAddressSaveRequest()} as DeliveryAddressSaveRequest
        geoSuggestsRequest =
            restoreOrCreateViewModel(GeoSuggestsRequest::class.java.getName()) {GeoSuggestsRequest()} as GeoSuggestsRequest

        // Register as Listener
        registerRequestListener(deliveryAddressRequest, deliveryAddressListener)
        registerRequestListener(deliveryAddressSaveRequest, deliveryAddressSaveListener)
        // All three listeners funnel request results back into this presenter's UI updates.
        registerRequestListener(geoSuggestsRequest, geoSuggestRequestListener)

        // Request Data
        if (deliveryAddress == null) {
            // The address is loaded only if none is cached; otherwise onViewCreationFinished fills
            // the form directly.
            deliveryAddressRequest.requestLastDeliveryAddress()
        }
        // Cards are fetched ahead for the checkout step if they are not loaded yet.
        if (App.injector.cards.cardsRequest.cards == null) {
            App.injector.cards.cardsRequest.requestCards()
        }
        // A buy_2_items fragment in the stack, or a store visit from the cart, refreshes the cart.
        // Otherwise the checkout for the current store or weekly-drop product is requested, and
        // the !! requires that product to be set beforehand.
        if (getActivity().findFragmentByTagInCurrentStackNullable("buy_2_items") != null) {
            App.injector.cart.cartContentForCheckout.clearAndRequestCart()
        } else if (isStore) {
            if (isFromCart) {
                App.injector.cart.cartContentForCheckout.clearAndRequestCart()
            } else {
                App.injector.checkout.checkoutForProductCache.getCheckoutForProduct(App.injector.checkout.orderCreateForProduct.currentProduct!!).requestCheckout()
            }
        } else {
            App.injector.checkout.checkoutForProductCache.getCheckoutForProduct(App.injector.weeklyDropProducts.currentProduct!!).requestCheckout()
        }
    }

    override fun isInitialized() = isInitialized

    /**
     * When the address was already cached, no request was issued in onCreate and no listener will
     * fire, so this call is what fills the form in that case.
     */
    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // Content
        initDeliveryAddressIfPossible()

        // Email
        fragment.setEmailVisibility(isEmailVisible())
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // The store host hides its app bar and bottom bar. The weekly-drop host adjusts the system
        // UI and hides its bottom bar only while the paywall test is active.
        if (isStore) {
            (getActivity() as MainActivity).updateAppBarVisibility(false)
            (getActivity() as MainActivity).updateBottomNavigationBarVisibility(false)
        } else {
            getActivity().setSystemUi(true, true)
            if (abTest.isStorePaywallActive) {
                (getActivity() as WeeklyDropActivity).updateBottomNavigationBarVisibility(false)
            }
        }

        setTitle(R.string.delivery_address_title)
    }

    /**
     * Returns null for the cart, weekly-drop and buy_2_items flows. Otherwise it maps the
     * product's tagDevelopment: "product" gives Product, "bundle" gives Bundle, and any other tag
     * gives null.
     */
    override val analyticsBundleOfferProduct: Analytics.BundleOfferProduct? get() {
        return if (isFromCart || !isStore || getActivity().findFragmentByTagInCurrentStackNullable("buy_2_items") != null) {
            null
        } else {
            App.injector.checkout.orderCreateForProduct.currentProduct!!.let {
                val isProduct = it.tagDevelopment == "product"
                val isBundle = it.tagDevelopment == "bundle"
                if (isProduct)
                    Analytics.BundleOfferProduct.Product
                else if (isBundle)
                    Analytics.BundleOfferProduct.Bundle
                else
                    null
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    // Request Listeners
    //////////////////////////////////////////////////////////////////

    private val deliveryAddressListener = object : RequestBase.Listener {
        override fun onStateUpdatedNotUpdating() {
            // This runs each time the load settles, and isInitialized limits the actual fill to
            // once.
            initDeliveryAddressIfPossible()
        }

        override fun onError(error: RequestError) {
            // The retry snackbar appears only while no address has ever been shown, and its retry
            // repeats the same load.
            if (!isContentVisible()) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                    deliveryAddressRequest.requestLastDeliveryAddress()
                }
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    private val deliveryAddressSaveListener = object : RequestBase.Listener {
        // A successful save from this request is the only path that advances to checkout.
        override fun onStateUpdatedWithoutError() {
            if (isStore) {
                presenterMain.moveToCheckoutFromDeliveryAddress()
            } else {
                presenterWeeklyDrop.moveToCheckoutFromDeliveryAddress()
            }
        }

        override fun onError(error: RequestError) {
            // A failed save leaves the user on the form with a toast.
            Toast.showErrorToast(error)
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    private val geoSuggestRequestListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            if (isGeoSuggestsAllowed()) {
                fragment.showAutocompleteAddressLine1Suggests(geoSuggestsRequest.getResultsRequired(), fragment.addressLine1 != autocompleteAddressLine1SelectedText)
                autocompleteAddressLine1SelectedText = null
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    // Delivery Address
    //////////////////////////////////////////////////////////////////

    private val deliveryAddress: DeliveryAddressType?
        get() = deliveryAddressRequest.getLastDeliveryAddress()

    /**
     * The fill needs both an unfilled form and a loaded address, so it is safe to call from both
     * onViewCreationFinished and the load listener.
     */
    private fun initDeliveryAddressIfPossible() {
        if (!isInitialized() && deliveryAddress != null) {
            isInitialized = true
            deliveryAddress!!.let {
                // A blank saved email is replaced by generateEmail, so signed-in or guest users
                // start with an email already filled in.
                fragment.init(
                    country = App.injector.config.geo.getCountryByCode(it.countryCode),
                    firstName = it.firstName,
                    lastName = it.lastName,
                    addressLine1 = it.streetAddress1,
                    addressLine2 = it.streetAddress2,
                    city = it.city,
                    postcode = it.postcode,
                    state = it.state,
                    documentNumber = it.identityNumber,
                    email = if (CommonUtils.isStringEmpty(it.email)) generateEmail() else it.email)
            }
            // A loaded address that already satisfies every required field opens collapsed as a
            // summary.
            if (isNextButtonEnabled()) {
                isAddressShortShown = true
            }
            // These run after fragment.init because each one reads the field values that init just
            // set.
            updateAddressShort()
            updateOnCountryChanged()
            updateNextButton()
        }
    }

    private fun updateAddressShort() {
        // Visibility is applied even when the flag is false, so the card also hides correctly
        // after a restore.
        fragment.setAddressShortVisible(isAddressShortShown)
        if (isAddressShortShown) {
            fragment.setAddressShortName("${fragment.firstName} ${fragment.lastName}")
            fragment.setAddressShortAddress(
                "${fragment.addressLine1}, " +
                    "${if (fragment.addressLine2.isEmpty()) "" else "${fragment.addressLine2}, "}" +
                    "${fragment.city}, " +
                    "${if (isUSCountrySelected) "${fragment.selectedState} " else ""}${fragment.postcode}, " +
                    fragment.selectedCountryName)
            if (isEmailVisible()) {
                fragment.setAddressShortEmail(fragment.email)
            }
        }
    }

    override fun isContentVisible() = deliveryAddress != null

    /**
     * A signed-in profile's email is used; without profile data the stored guest checkout email is
     * used instead.
     */
    private fun generateEmail() =
        if (App.injector.profile.data == null) App.injector.profile.guestCheckoutEmail else App.injector.profile.data!!.email

    /**
     * The email field is shown to guests and to signed-in users whose profile email is empty.
     */
    private fun isEmailVisible() =
        !App.injector.isAuthorized() || CommonUtils.isStringEmpty(App.injector.profile.data!!.email)

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()
        // The full-screen progress covers only the first load; refreshes with content already
        // visible keep the form on screen.
        setInitialProgressVisibility(!isContentVisible() && deliveryAddressRequest.isUpdating())
    }

    /**
     * The small dialog tracks only the save request.
     */
    override fun isProgressDialogSmallVisible() = deliveryAddressSaveRequest.isUpdating()

    //////////////////////////////////////////////////////////////////
    // Country
    //////////////////////////////////////////////////////////////////

    override fun getCountries() = App.injector.config.geo.supportedCountriesSortedByName

    override fun getStatesUS() = Geo.statesUS

    /**
     * After the fragment restores its field values, the summary, country-dependent fields and Next
     * button are recomputed from them.
     */
    override fun onStateRestored() {
        updateAddressShort()
        updateOnCountryChanged()
        updateNextButton()
    }

    override fun onFirstNameChanged() {
        updateNextButton()
    }

    override fun onLastNameChanged() {
        updateNextButton()
    }

    override fun onCountryChanged() {
        updateOnCountryChanged()
        updateNextButton()
        // These four countries reveal an extra field. Scrolling is posted rather than run now, so
        // it happens after the visibility changes above.
        if (isUSCountrySelected || isBrazilCountrySelected || isSouthKoreaCountrySelected || isTurkeyCountrySelected) {
            CommonUtils.postToMainThread {
                fragment.scrollDown()
            }
        }

        // Show error
        fragment.showPostcodeError(null)
        // The old postcode error is cleared and the fields are rechecked under the new country's
        // rules, without forcing the keyboard.
        validate(true)

        // Analytics
        analytics.deliveryAddressCountryChanged(getAnalyticsScreenAttributes())
    }

    private fun updateOnCountryChanged() {
        // Address
        fragment.showAutocompleteAddressLine1Suggests(null, false)
        // Suggestions exist only for US, so any pending search and any shown results are dropped
        // whenever the country changes.
        geoSuggestsRequest.abort()
        geoSuggestsRequest.clear()
        fragment.setSpinnerStateVisibility(isUSCountrySelected)
        fragment.setBrazilCpfVisibility(isBrazilCountrySelected)
        fragment.setSouthKoreaPcccVisibility(isSouthKoreaCountrySelected)
        fragment.setTurkeyIdentityNumberVisibility(isTurkeyCountrySelected)
        // The hint reads "zip" for US, "post code" for GB, and a combined wording for every other
        // country.
        fragment.setPostcodeHint(
            when {
                isUSCountrySelected -> R.string.checkout_zip_code
                isUKCountrySelected -> R.string.checkout_post_code
                else -> R.string.checkout_zip_post_code
            }
        )

        // IME action
        fragment.updateCityActionDone(
            !isUSCountrySelected && !isBrazilCountrySelected && !isSouthKoreaCountrySelected && !isTurkeyCountrySelected && !isEmailVisible()
        )
        // Whichever field comes last gets the Done action. City is last only when no
        // country-specific field and no email follows it, and an identity field is last unless
        // email follows.
        if (isBrazilCountrySelected) {
            fragment.updateBrazilCpfActionDone(!isEmailVisible())
        } else if (isSouthKoreaCountrySelected) {
            fragment.updateSouthKoreaPcccActionDone(!isEmailVisible())
        } else if (isTurkeyCountrySelected) {
            fragment.updateTurkeyIdentityNumberActionDone(!isEmailVisible())
        }
        // When visible, email is always the last field, so it takes Done.
        fragment.updateEmailActionDone(isEmailVisible())
    }

    /**
     * Autocomplete needs both the config switch and US as the selected country.
     */
    private fun isGeoSuggestsAllowed() =
        App.injector.config.isAddressAutoCompleteEnabled && isUSCountrySelected

    private val isUSCountrySelected get() =
        "US" == fragment.selectedCountryCode

    private val isUKCountrySelected get() =
        "GB" == fragment.selectedCountryCode

    private val isBrazilCountrySelected get() =
        "BR" == fragment.selectedCountryCode

    private val isSouthKoreaCountrySelected get() =
        "KR" == fragment.selectedCountryCode

    private val isTurkeyCountrySelected get() =
        "TR" == fragment.selectedCountryCode

    /**
     * The error wording follows the same US, GB and other split as the postcode hint.
     */
    private fun getInvalidPostCodeError(): Int =
        when {
            isUSCountrySelected -> R.string.card_wrong_zip_code
            isUKCountrySelected -> R.string.card_wrong_post_code
            else -> R.string.card_wrong_zip_post_code
        }

    //////////////////////////////////////////////////////////////////
    // Address
    //////////////////////////////////////////////////////////////////

    override fun onAddressLine1Changed() {
        if (isGeoSuggestsAllowed()) {
            // When requestSearchDelayed returns false, the drop-down is asked to show what it
            // already holds instead.
            if (!geoSuggestsRequest.requestSearchDelayed(fragment.addressLine1)) {
                fragment.showAddressLine1SuggestsDropDownIsPossible()
            }
        }
        updateNextButton()
    }

    override fun onAddressLine1Focused() {
        // Focusing reruns the change logic, so suggestions can appear without any typing.
        onAddressLine1Changed()
    }

    private var autocompleteAddressLine1SelectedText :String? = null

    override fun onAutocompleteAddressLine1Selected(suggest: GeoSuggest) {
        autocompleteAddressLine1SelectedText = suggest.displayName
        fragment.setPostcode(suggest.address.postcodePrintable)
        fragment.setCity(suggest.address.cityPrintable)
        fragment.setState(suggest.address.statePrintable)
        updateNextButton()
    }

    override fun onAddressLine2Changed() {
        updateNextButton()
    }

    override fun onPostcodeChanged() {
        // Editing clears the error at once; it is rechecked only on focus loss, a country change
        // or Next.
        fragment.showPostcodeError(null)
        updateNextButton()
    }

    override fun onCityChanged() {
        updateNextButton()
    }

    override fun onStateChanged() {
        updateNextButton()
        // Each state change is also reported to analytics.
        analytics.deliveryAddressStateChanged(getAnalyticsScreenAttributes())
    }

    override fun onBrazilCpfChanged() {
        // As with the postcode, typing clears the CPF error and the check waits for focus loss.
        fragment.showBrazilCpfError(null)
        updateNextButton()
    }

    override fun onSouthKoreaPcccChanged() {
        fragment.showSouthKoreaPcccError(null)
        updateNextButton()
    }

    override fun onTurkeyIdentityNumberChanged() {
        fragment.showTurkeyIdentityNumberError(null)
        updateNextButton()
    }

    override fun onPostcodeFocusLost() {
        // Focus loss validates without forcing the keyboard, so the user can move on while the
        // error stays visible.
        validate(true)
    }

    override fun onBrazilCpfFocusLost() {
        validate(true)
    }

    override fun onSouthKoreaPcccFocusLost() {
        validate(true)
    }

    override fun onTurkeyIdentityNumberFocusLost() {
        validate(true)
    }

    override fun onEmailChanged() {
        updateNextButton()
    }

    /**
     * Empty fields are never errors here, because isNextButtonEnabled already blocks them. A bad
     * postcode marks the result invalid but checking continues, whereas an identity-number failure
     * returns false at once.
     */
    private fun validate(isSkipKeyboard :Boolean): Boolean {
        var isValid = true

        if (!fragment.postcode.isEmpty() && !validatePostcode()) {
            isValid = false
            fragment.showPostcodeError(getInvalidPostCodeError())
            // Only the Next path, which passes false, pulls the keyboard up on the failing field.
            if (!isSkipKeyboard) {
                fragment.showKeyboardForPostcode()
            }
        }

        // Brazil
        if (isBrazilCountrySelected) {
            // The CPF must be exactly 11 characters, so a 10-character entry shows the error.
            if (!fragment.brazilCpf.isEmpty() && fragment.brazilCpf.length != 11) {
                fragment.showBrazilCpfError(R.string.delivery_address_wrong_brazil_cpf)
                if (!isSkipKeyboard) {
                    fragment.showKeyboardForBrazilCpf()
                }
                return false
            }
        }

        // South Korea
        if (isSouthKoreaCountrySelected) {
            // The PCCC entry must be exactly 12 characters.
            if (!fragment.southKoreaPccc.isEmpty() && fragment.southKoreaPccc.length != 12) {
                fragment.showSouthKoreaPcccError(R.string.delivery_address_wrong_south_korea_pccc)
                if (!isSkipKeyboard) {
                    fragment.showKeyboardForSouthKoreaPccc()
                }
                return false
            }
        }

        // Turkey
        if (isTurkeyCountrySelected) {
            // The identity number must be exactly 11 characters.
            if (!fragment.turkeyIdentityNumber.isEmpty() && fragment.turkeyIdentityNumber.length != 11) {
                fragment.showTurkeyIdentityNumberError(R.string.delivery_address_wrong_turkey_identity_number)
                if (!isSkipKeyboard) {
                    fragment.showKeyboardForTurkeyIdentityNumber()
                }
                return false
            }
        }

        return isValid
    }

    override fun onActionDoneClicked() {
        // The keyboard's Done acts like Next only when the button itself would be enabled.
        if (isNextButtonEnabled()) {
            onNextClicked()
        }
    }

    private fun updateNextButton() {
        fragment.setNextButtonEnabled(isNextButtonEnabled())
    }

    /**
     * Required fields depend on the country: US also needs a state, BR, KR and TR each need their
     * identity field, and email is needed when it is visible. For example, US with no state
     * selected gives false.
     */
    private fun isNextButtonEnabled() =
        fragment.firstName.isNotEmpty() &&
        fragment.lastName.isNotEmpty() &&
        fragment.addressLine1.isNotEmpty() &&
        fragment.city.isNotEmpty() &&
        fragment.postcode.isNotEmpty() &&
        fragment.selectedCountryCode != null &&
        !(isUSCountrySelected && fragment.selectedState == null) &&
        !(isBrazilCountrySelected && fragment.brazilCpf.isEmpty()) &&
        !(isSouthKoreaCountrySelected && fragment.southKoreaPccc.isEmpty()) &&
        !(isTurkeyCountrySelected && fragment.turkeyIdentityNumber.isEmpty()) &&
        !(isEmailVisible() && fragment.email.isEmpty())

    private fun validatePostcode() = fragment.postcode.let {
        if (it.isNotEmpty()) {
            // Only US postcodes are checked against a pattern, so any non-empty postcode passes
            // for other countries.
            if (isUSCountrySelected && !CardPresenter.PATTERN_POSTCODE_US.matcher(it).matches()) {
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    override fun onNextClicked() {
        // Passing false moves the keyboard to the failing field.
        if (validate(false)) {
            CommonUtils.hideKeyboard(getActivity().getActivity())
            // Phone data is carried over from the loaded address, and its country code is dropped
            // when there is no number. State and identity number are sent only for the country
            // that uses them.
            deliveryAddress!!.let {
                deliveryAddressSaveRequest
                    .requestDeliveryAddressSave(
                        phoneCountryCode = if (it.phoneNumberWithoutCountryCode == null) null else it.phoneCountryCode,
                        phoneNumber = it.phoneNumberWithoutCountryCode,
                        firstName = fragment.firstName,
                        lastName = fragment.lastName,
                        countryCode = fragment.selectedCountryCode,
                        city = fragment.city,
                        streetAddress1 = fragment.addressLine1,
                        streetAddress2 = fragment.addressLine2,
                        postcode = fragment.postcode,
                        usState = getUsState(),
                        identityNumber = getIdentityNumber(),
                        email = if (isEmailVisible()) fragment.email else it.email)
            }

            // Analytics
            analytics.deliveryAddressNextClicked(getAnalyticsScreenAttributes())
        }
    }

    override fun onDeliveryAddressEditClicked() {
        fragment.setAddressShortVisible(false)
        // Turning off the summary here also keeps it off through onSaveInstanceState.
        isAddressShortShown = false
    }

    /**
     * Saves silently through a fresh request that has no listener, so the result neither navigates
     * nor shows a toast. Nothing is sent when no address was loaded.
     */
    private fun saveDeliveryAddress() {
        deliveryAddress?.let {
            App.injector.deliveryAddress.createDeliveryAddressSaveRequest()
                .requestDeliveryAddressSave(
                    phoneCountryCode = if (it.phoneNumberWithoutCountryCode == null) null else it.phoneCountryCode,
                    phoneNumber = it.phoneNumberWithoutCountryCode,
                    firstName = fragment.firstName,
                    lastName = fragment.lastName,
                    countryCode = fragment.selectedCountryCode,
                    city = fragment.city,
                    streetAddress1 = fragment.addressLine1,
                    streetAddress2 = fragment.addressLine2,
                    postcode = fragment.postcode,
                    usState = getUsState(),
                    identityNumber = getIdentityNumber(),
                    email = if (isEmailVisible()) fragment.email else it.email)
        }
    }

    private fun getUsState(): String? {
        var result :String? = null
        // Any state left selected from an earlier US choice is not sent for other countries.
        if (isUSCountrySelected) {
            result = fragment.selectedState
        }
        return result
    }

    private fun getIdentityNumber(): String? {
        var result :String? = null
        if (isBrazilCountrySelected) {
            result = fragment.brazilCpf
        } else if (isSouthKoreaCountrySelected) {
            // South Korea sends the full PCCC value rather than the typed field.
            result = fragment.southKoreaPcccFull
        } else if (isTurkeyCountrySelected) {
            result = fragment.turkeyIdentityNumber
        }
        return result
    }

    //////////////////////////////////////////////////////////////////
    // Options menu
    //////////////////////////////////////////////////////////////////

    override fun onBackPressed(): Boolean {
        // Back and up both route through close, so leaving always saves first.
        close()
        return false
    }

    override fun onOptionsItemUpSelected(): Boolean {
        close()
        return false
    }

    /**
     * The options menu is needed for the toolbar up button.
     */
    override fun getHasOptionsMenu() = true

    //////////////////////////////////////////////////////////////////
    // Navigation
    //////////////////////////////////////////////////////////////////

    override fun isToolbarAsActionBarEnabled() = true

    /**
     * Together with the line above, this gives the toolbar a home-as-up arrow that reaches
     * onOptionsItemUpSelected.
     */
    override fun isToolbarHomeAsUpEnabled() = true

    //////////////////////////////////////////////////////////////////
    // Fragment callbacks
    //////////////////////////////////////////////////////////////////

    private fun close() {
        // The save is started before navigation, using values read from the fragment while it is
        // still attached.
        saveDeliveryAddress()
        if (isStore) {
            presenterMain.moveFromDeliveryAddress()
        } else {
            presenterWeeklyDrop.moveFromDeliveryAddress()
        }
    }

    override fun onStop() {
        super.onStop()

        // Background stops also save what was typed, except while finishing or once the fragment
        // is marked detached.
        if (!isFinishing() && !fragment.isMarkedAsDetached()) {
            saveDeliveryAddress()
        }

        if (!isStore && !fragment.isMarkedAsDetached()) {
            // For weekly drop, each stop of an attached fragment requests a notification for the
            // current product's id.
            App.injector.notifications.requestNotificationSendForDeliveryAddress(App.injector.weeklyDropProducts.currentProduct!!.id)
        }
    }

    //////////////////////////////////////////////////////////////////
    // Instance state
    //////////////////////////////////////////////////////////////////

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Both flags are written under the same keys that onCreate reads back.
        outState.putBoolean(BUNDLE_IS_INITIALIZED, isInitialized)
        outState.putBoolean(BUNDLE_IS_ADDRESS_SHORT_SHOWN, isAddressShortShown)
    }

    //////////////////////////////////////////////////////////////////
    // Companion
    //////////////////////////////////////////////////////////////////

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onCreate.
         */
        private const val BUNDLE_IS_INITIALIZED = "isInitialized"
        private const val BUNDLE_IS_ADDRESS_SHORT_SHOWN = "isAddressShortShown"
    }
}
