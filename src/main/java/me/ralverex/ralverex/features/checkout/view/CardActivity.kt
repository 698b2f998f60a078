/*
 * Screen where the user enters a card and a billing postcode. Each text field sends its edits and
 * focus losses to the CardPresenter. The presenter answers through this class's public methods for
 * errors, keyboard focus, the card image, the button state and the dialog, and it reads input
 * through the getter properties. onCreate works in a fixed order: set the layout, attach the
 * watchers and listeners, build the country adapter from the presenter's list, call prepare,
 * decide state saving, then call onViewCreationFinished.
 */
package me.ralverex.ralverex.features.checkout.view

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.OnClick
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.CardPresenter
import me.ralverex.ralverex.features.checkout.presenter.CardPresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Country
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewAdapter
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx
import me.ralverex.ralverex.features.common.view.BottomButtonSetScrollHeightWithSnackBarActivity
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.watcher.CardCvcTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.CardExpirationDateTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.CardNumberTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.FormattingTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.Mask
import me.ralverex.ralverex.utils.BitMask
import me.ralverex.ralverex.utils.CommonUtils

class CardActivity : BottomButtonSetScrollHeightWithSnackBarActivity() {
    /**
     * Assigned only in createPresenter. Being lateinit, any listener or getBillingCountries call
     * that reaches it before that assignment throws.
     */
    private lateinit var presenter: CardPresenterInterface
    /**
     * Built in onCreate. initDeliveryAddress and selectedBillingCountryCode use its selected item,
     * so they must not run before onCreate has created it.
     */
    private lateinit var billingCountriesAdapter: AutoCompleteTextViewAdapter

    @BindView(R.id.view_cardholder_name) lateinit var viewCardholderName: TextInputLayoutEx
    @BindView(R.id.view_card_number) lateinit var viewCardNumber: TextInputLayoutEx
    @BindView(R.id.view_exp_date) lateinit var viewExpDate: TextInputLayoutEx
    @BindView(R.id.view_cvc) lateinit var viewCvc: TextInputLayoutEx
    @BindView(R.id.view_billing_postcode) lateinit var viewBillingPostcode: TextInputLayoutEx

    @BindView(R.id.edit_cardholder_name) lateinit var editCardholderName: EditTextEx
    @BindView(R.id.edit_card_number) lateinit var editCardNumber: EditTextEx
    @BindView(R.id.edit_exp_date) lateinit var editExpDate: EditTextEx
    @BindView(R.id.edit_cvc) lateinit var editCvc: EditTextEx
    @BindView(R.id.edit_country) lateinit var editCountry: AutoCompleteTextViewEx
    @BindView(R.id.edit_billing_postcode) lateinit var editBillingPostcode: EditTextEx

    @BindView(R.id.button_card_add) lateinit var buttonCardAdd: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On this early return no layout is set and the adapter is never built, so nothing below
        // may touch those fields.
        if (isAppUpdatingAndNotSplash()) {
            return
        }

        // Every bound view used below is touched only after this call.
        setContentView(R.layout.card, R.id.scroll)

        editCardholderName.setFormattingTextWatcher(FormattingTextWatcher(false, BitMask(*arrayOf(Mask.Letter, Mask.Space, Mask.Minus))))
        // Each text field follows the same pattern: every edit calls its own presenter handler,
        // and losing focus calls onFieldFocusLost.
        editCardholderName.setListener(object: EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onCardholderNameChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })
        editCardNumber.setFormattingTextWatcher(CardNumberTextWatcher())
        editCardNumber.setListener(object: EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onCardNumberChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })
        editExpDate.setFormattingTextWatcher(CardExpirationDateTextWatcher())
        editExpDate.setListener(object: EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onExpDateChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })
        editCvc.setFormattingTextWatcher(CardCvcTextWatcher())
        editCvc.setListener(object: EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onCvcChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }
        })
        // The country field has no text or focus handler; its presenter call comes from the
        // adapter's item click. IME_NULL or Next moves focus to the postcode field. Returning
        // false leaves the event to default handling.
        editCountry.setListener(object: EditTextEx.SimpleListener() {
            override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
                    editBillingPostcode.requestFocus()
                }
                return false
            }
        })
        editBillingPostcode.setListener(object: EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onBillingPostcodeChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onFieldFocusLost()
                }
            }

            // checkClick drops repeated actions here the same way it does for the add button. Only
            // Done submits, and false is returned on every path.
            override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                if (checkClick()) {
                    return false
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked()
                }
                return false
            }
        })
        // The presenter must already exist here. The adapter labels each item by Country.name and
        // reports a pick through onBillingCountryChanged.
        val billingCountries = presenter.getBillingCountries()
        billingCountriesAdapter = AutoCompleteTextViewAdapter(editCountry, billingCountries, { (it as Country).name }, onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
            presenter.onBillingCountryChanged()
        })
        editCountry.setAdapter(billingCountriesAdapter)

        prepare()

        // State saving starts on only when the presenter reports it is initialized; otherwise
        // initDeliveryAddress turns it on once it has filled the fields.
        viewStateSaveEnabled = presenter.isInitialized()

        onViewCreationFinished()
    }

    /**
     * Stores the instance in the presenter field as well as returning it, so the listeners set up
     * in onCreate can reach it.
     */
    override fun createPresenter(): CardPresenterInterface {
        presenter = CardPresenter()
        return presenter
    }

    /**
     * The bottom button is visible only when the content is fully shown, and its alpha follows
     * contentAlpha at every change.
     */
    override fun onContentVisibilityChanged(contentFullyShown: Boolean, contentAlpha: Float) {
        viewBottomButton.visibility = if (contentFullyShown) View.VISIBLE else View.GONE
        viewBottomButton.alpha = contentAlpha
    }

    /**
     * A null country clears the selection, and a null postcode goes through CommonUtils.safeString
     * before it reaches setText.
     */
    fun initDeliveryAddress(billingCountry: Country?, billingPostcode: String?) {
        viewStateSaveEnabled = true
        billingCountriesAdapter.selectedItem = billingCountry
        editBillingPostcode.setText(CommonUtils.safeString(billingPostcode))
    }

    /**
     * When checkClick returns true, the tap is dropped before the presenter sees it.
     */
    @OnClick(R.id.button_card_add)
    fun onCardAddClicked() {
        if (checkClick()) {
            return
        }
        presenter.onCardAddClicked()
    }

    /**
     * The nullable error goes straight to TextInputLayoutEx.setError; the four methods below do
     * the same for their own fields.
     */
    fun showCardholderNameError(error: Int?) {
        viewCardholderName.setError(error)
    }

    fun showCardNumberError(error: Int?) {
        viewCardNumber.setError(error)
    }

    fun showExpDateError(error: Int?) {
        viewExpDate.setError(error)
    }

    fun showCvcError(error: Int?) {
        viewCvc.setError(error)
    }

    fun showBillingPostcodeError(error: Int?) {
        viewBillingPostcode.setError(error)
    }

    /**
     * These keyboard requests go through CommonUtils.postShowSoftKeyboard instead of calling the
     * keyboard directly.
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

    val cardholderName: String get() {
        return CommonUtils.getTextViewText(editCardholderName)
    }

    /**
     * Unlike the other getters, which return the field text as it is, this returns the number
     * normalized by CardNumberTextWatcher.
     */
    val cardNumber: String get() {
        return CardNumberTextWatcher.getNormalizedCardNumber(CommonUtils.getTextViewText(editCardNumber))
    }

    val expDate: String get() {
        return CommonUtils.getTextViewText(editExpDate)
    }

    val cvc: String get() {
        return CommonUtils.getTextViewText(editCvc)
    }

    /**
     * Null when nothing is selected, because the selected item is cast to a nullable Country
     * before code is read.
     */
    val selectedBillingCountryCode: String? get() {
        return (billingCountriesAdapter.selectedItem as Country?)?.code
    }

    val billingPostcode: String get() {
        return CommonUtils.getTextViewText(editBillingPostcode)
    }

    /**
     * Passes through to the companion helper using this screen's card-number layout.
     */
    fun updateCardNumberImage(@DrawableRes drawableRes: Int?) {
        updateCardNumberImage(viewCardNumber, drawableRes)
    }

    fun setBillingPostcodeHint(@StringRes postcodeHintRes: Int) {
        viewBillingPostcode.hint = getString(postcodeHintRes)
    }

    fun setCardAddButtonEnabled(enabled: Boolean) {
        buttonCardAdd.isEnabled = enabled
    }

    /**
     * Tapping the done text closes the dialog first and only then tells the presenter.
     */
    fun showPaymentErrorDialog(paymentError: String, doneButtonCaptionRes: Int) {
        val dialog = showDialogApp(R.layout.subscription_card_payment_error_dialog)
        val textError = dialog.findViewById<TextView>(R.id.text_error)
        val textDone = dialog.findViewById<TextView>(R.id.text_done)

        textError.text = paymentError
        textDone.setText(doneButtonCaptionRes)
        textDone.setOnClickListener {
            dialog.dismiss()
            presenter.onErrorDialogDoneClicked()
        }
    }

    /**
     * Tints the button with the orange color state list and fills the checkout_spin_and_win_pay
     * caption with the amount formatted as whole US dollars by formatPriceWithoutFraction.
     */
    fun setBuy2ItemsDiscountInDollars(discount2ItemsInDollars: Int) {
        val stateList = ContextCompat.getColorStateList(buttonCardAdd.context, R.color.button_orange)
        buttonCardAdd.backgroundTintList = stateList
        val buttonCaption = getString(R.string.checkout_spin_and_win_pay)
        buttonCardAdd.text = String.format(buttonCaption, Formatter.formatPriceWithoutFraction(discount2ItemsInDollars.toBigDecimal(), Currency.USD))
    }

    companion object {
        /**
         * A null drawable resource becomes 0 before it reaches setEndIconDrawable.
         */
        fun updateCardNumberImage(viewCardNumber: TextInputLayoutEx, drawableRes: Int?) {
            viewCardNumber.setEndIconDrawable(drawableRes ?: 0)
        }
    }
}
