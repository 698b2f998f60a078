/*
 * Activity screen where the user re-enters card details and a billing country and postcode after a
 * subscription card payment failed. Each input is formatted by a watcher as it is typed, and each
 * text change or focus loss is passed to the presenter. The presenter calls back into the public
 * show, set and update methods here to show errors, enable the Next button, raise the keyboard and
 * open dialogs, and reads the fields through the getters. The lateinit presenter is assigned only
 * in createPresenter, and onCreate reads it when building the countries adapter, so
 * createPresenter must have run before that point.
 */
package me.ralverex.ralverex.features.checkout.view

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionCardPaymentFailedPresenter
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionCardPaymentFailedPresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Country
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewAdapter
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx
import me.ralverex.ralverex.features.common.view.BottomButtonSetScrollHeightWithSnackBarActivity
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.features.common.view.utils.watcher.CardCvcTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.CardExpirationDateTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.CardNumberTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.FormattingTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.Mask
import me.ralverex.ralverex.utils.BitMask
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionCardPaymentFailedActivity : BottomButtonSetScrollHeightWithSnackBarActivity() {
    @BindView(R.id.text_payment_method)
    lateinit var textPaymentMethod: TextView
    @BindView(R.id.edit_cardholder_name)
    lateinit var editCardholderName: EditTextEx
    @BindView(R.id.view_cardholder_name)
    lateinit var viewCardholderName: TextInputLayoutEx
    @BindView(R.id.edit_card_number)
    lateinit var editCardNumber: EditTextEx
    @BindView(R.id.view_card_number)
    lateinit var viewCardNumber: TextInputLayoutEx
    @BindView(R.id.edit_exp_date)
    lateinit var editExpDate: EditTextEx
    @BindView(R.id.view_exp_date)
    lateinit var viewExpDate: TextInputLayoutEx
    @BindView(R.id.edit_cvc)
    lateinit var editCvc: EditTextEx
    @BindView(R.id.view_cvc)
    lateinit var viewCvc: TextInputLayoutEx
    @BindView(R.id.edit_country)
    lateinit var editCountry: AutoCompleteTextViewEx
    @BindView(R.id.edit_billing_postcode)
    lateinit var editBillingPostcode: EditTextEx
    @BindView(R.id.view_billing_postcode)
    lateinit var viewBillingPostcode: TextInputLayoutEx
    @BindView(R.id.button_next)
    lateinit var buttonNext: Button

    /**
     * Assigned only in createPresenter; any access before that throws because the field is
     * lateinit.
     */
    private lateinit var presenter: SubscriptionCardPaymentFailedPresenterInterface
    /**
     * Holds the chosen billing country: initDeliveryAddress writes it and
     * getSelectedBillingCountryCode reads it.
     */
    private lateinit var billingCountriesAdapter: AutoCompleteTextViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before any layout or listener is set up, so none of the bound views are touched
        // on this path.
        if (isAppUpdatingAndNotSplash()) {
            return
        }

        // The bound view fields are used straight after this call, so it must come before any of
        // the setup below.
        setContentView(R.layout.subscription_card_payment_failed, R.id.scroll)

        // The double-bang throws if the activity has no support action bar.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_small_activity)
        setTitle(R.string.subscription_card_payment_failed_title)

        // Cardholder name input is limited by the BitMask to the Letter, Space and Minus mask
        // classes.
        editCardholderName.setFormattingTextWatcher(
                FormattingTextWatcher(
                        false,
                        BitMask(
                                Mask.Letter,
                                Mask.Space,
                                Mask.Minus)))
        // Each field listener follows the same pattern: text edits go to a field-specific
        // presenter hook, and only losing focus calls onFieldFocusLost, so the presenter can check
        // a field once the user leaves it; gaining focus does nothing.
        editCardholderName.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(s: EditText) {
                presenter.onCardholderNameChanged()
            }

            override fun onFocusChanged(s: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })

        editCardNumber.setFormattingTextWatcher(CardNumberTextWatcher())
        editCardNumber.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(s: EditText) {
                presenter.onCardNumberChanged()
            }

            override fun onFocusChanged(s: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })

        editExpDate.setFormattingTextWatcher(CardExpirationDateTextWatcher())
        editExpDate.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(s: EditText) {
                presenter.onExpDateChanged()
            }

            override fun onFocusChanged(s: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })

        editCvc.setFormattingTextWatcher(CardCvcTextWatcher())
        editCvc.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(s: EditText) {
                presenter.onCvcChanged()
            }

            override fun onFocusChanged(s: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })

        editCountry.setListener(object : EditTextEx.SimpleListener() {
            override fun onEditorAction(s: EditText, actionId: Int): Boolean {
                // Unspecified or "next" action moves focus on to the postcode field
                if (actionId == 0 || actionId == 5) {
                    editBillingPostcode.requestFocus()
                }

                return false
            }
        })

        editBillingPostcode.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(s: EditText) {
                presenter.onBillingPostcodeChanged()
            }

            override fun onFocusChanged(s: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }

            override fun onEditorAction(s: EditText, actionId: Int): Boolean {
                // Shares the checkClick guard with onNextClicked, so a Done key and a Next tap are
                // filtered the same way.
                if (checkClick()) {
                    return false
                }

                // Only IME_ACTION_DONE submits from the postcode field; any other action id is
                // ignored here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked()
                }

                return false
            }
        })

        // Each item is shown by its Country name, and a pick from the list notifies the presenter.
        // The label lambda casts every item to Country, so getBillingCountries must supply only
        // Country objects.
        billingCountriesAdapter = AutoCompleteTextViewAdapter(editCountry,
                presenter.getBillingCountries(),
                { item: Any? -> (item as Country).name },
                onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> presenter.onBillingCountryChanged() })
        editCountry.setAdapter(billingCountriesAdapter)

        // Runs only after every listener and the adapter are attached, so anything it triggers
        // finds them in place.
        prepare()

        // View-state saving follows presenter.isInitialized() here, and initDeliveryAddress later
        // switches it on unconditionally.
        setViewStateSaveEnabled(presenter.isInitialized())

        onViewCreationFinished()
    }

    override fun createPresenter(): SubscriptionCardPaymentFailedPresenterInterface {
        presenter = SubscriptionCardPaymentFailedPresenter()

        return presenter
    }

    override fun onContentVisibilityChanged(visible: Boolean, alpha: Float) {
        // Hidden content removes the bottom button from layout with GONE rather than INVISIBLE,
        // and the given alpha is applied in both cases.
        viewBottomButton.visibility = if (visible) View.VISIBLE else View.GONE
        viewBottomButton.alpha = alpha
    }

    fun setPaymentMethod(paymentMethod: String?) {
        // Null and empty strings both hide the label. For example, an empty string sets GONE and
        // leaves the old text in place.
        textPaymentMethod.visibility = if (!paymentMethod.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Reusing the visibility as the test means the format call never receives a null or empty
        // payment method.
        if (textPaymentMethod.visibility == View.VISIBLE) {
            textPaymentMethod.text = String.format(getString(R.string.subscription_card_payment_method), paymentMethod)
        }
    }

    fun initDeliveryAddress(country: Country?, postcode: String?) {
        // Saving is enabled before the prefilled country and postcode are written, so these values
        // take part in view-state saving.
        setViewStateSaveEnabled(true)

        billingCountriesAdapter.selectedItem = country
        editBillingPostcode.setText(CommonUtils.safeString(postcode))
    }

    fun updateCardNumberImage(cardRes: Int?) {
        // Delegates to CardActivity's shared helper so both screens set the card-brand image on
        // the number field the same way.
        CardActivity.updateCardNumberImage(viewCardNumber, cardRes)
    }

    fun setNextButtonEnabled(isEnabled: Boolean) {
        buttonNext.isEnabled = isEnabled
    }

    @OnClick(R.id.button_next)
    fun onNextClicked() {
        // When checkClick returns true the tap is dropped and the presenter is not called.
        if (checkClick()) {
            return
        }

        presenter.onNextClicked()
    }

    /**
     * Each show...Error method passes the nullable resource id straight to its layout's setError;
     * the presenter decides which value is passed.
     */
    fun showCardholderNameError(errorRes: Int?) {
        viewCardholderName.setError(errorRes)
    }

    fun showCardNumberError(errorRes: Int?) {
        viewCardNumber.setError(errorRes)
    }

    fun showExpDateError(errorRes: Int?) {
        viewExpDate.setError(errorRes)
    }

    fun showCvcError(errorRes: Int?) {
        viewCvc.setError(errorRes)
    }

    fun showBillingPostcodeError(errorRes: Int?) {
        viewBillingPostcode.setError(errorRes)
    }

    /**
     * These helpers go through CommonUtils.postShowSoftKeyboard on the named field, letting the
     * presenter choose which input gets the keyboard.
     */
    fun showKeyboardForCardNumber() {
        CommonUtils.postShowSoftKeyboard(editCardNumber)
    }

    fun showKeyboardForCvc() {
        CommonUtils.postShowSoftKeyboard(editCvc)
    }

    fun showKeyboardForExpDate() {
        CommonUtils.postShowSoftKeyboard(editExpDate)
    }

    fun showKeyboardForBillingPostcode() {
        CommonUtils.postShowSoftKeyboard(editBillingPostcode)
    }

    fun getCardholderName(): String {
        return CommonUtils.getTextViewText(editCardholderName)
    }

    fun getCardNumber(): String {
        // The shown text is formatted by CardNumberTextWatcher, so it goes through that class's
        // getNormalizedCardNumber before it reaches the presenter; the other getters return the
        // text as it is shown.
        return CardNumberTextWatcher.getNormalizedCardNumber(CommonUtils.getTextViewText(editCardNumber))
    }

    fun getExpDate(): String {
        return CommonUtils.getTextViewText(editExpDate)
    }

    fun getCvc(): String {
        return CommonUtils.getTextViewText(editCvc)
    }

    fun getSelectedBillingCountryCode(): String? {
        val selectedCountry = billingCountriesAdapter.selectedItem
        // Returns null when nothing is selected, and otherwise casts the selected item to Country
        // to read its code.
        return if (selectedCountry == null) null else (selectedCountry as Country).code
    }

    fun getBillingPostcode(): String {
        return CommonUtils.getTextViewText(editBillingPostcode)
    }

    fun setBillingPostcodeHint(hintRes: Int) {
        // The hint string is looked up here from the resource id before it is passed to the
        // layout.
        viewBillingPostcode.setHint(getString(hintRes))
    }

    fun showPaymentErrorDialog(error: String, doneTextRes: Int) {
        // Builds the dialog from its layout and fills the error text and the label of the Done
        // button.
        val dialog = showDialogApp(R.layout.subscription_card_payment_error_dialog)

        val textError = dialog.findViewById<TextView>(R.id.text_error)
        val textDone = dialog.findViewById<TextView>(R.id.text_done)

        textError.text = error
        textDone.setText(doneTextRes)

        textDone.setOnClickListener {
            // The dialog is dismissed before the presenter is told, so the presenter's handling
            // runs once the dialog is gone.
            dialog.dismiss()
            presenter.onErrorDialogDoneClicked()
        }
    }

    fun showInfoDialog() {
        val dialog = showDialogApp(R.layout.subscription_card_payment_info_dialog)

        val textDone = dialog.findViewById<TextView>(R.id.text_done)

        // Dismissal is the only action here; unlike the error dialog, the presenter is not
        // notified.
        textDone.setOnClickListener { dialog.dismiss() }
    }
}
