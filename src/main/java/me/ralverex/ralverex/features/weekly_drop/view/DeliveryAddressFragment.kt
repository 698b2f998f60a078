/*
 * Shows a delivery address form and its collapsed summary card, acting as a passive view for
 * `DeliveryAddressPresenter`: it reports user edits, focus changes and keyboard actions to the
 * presenter, and the presenter calls back through the public setters and getters. `onViewBound`
 * builds the country, state and geo-suggestion adapters, the digit-only watchers and the rounded
 * outline. `init` fills the fields from saved values and only then calls `setListeners`, so on the
 * first call its own `setText` calls run before any text-change listener is attached. After a
 * restore, the listeners are attached again only if the presenter reports it is initialized. The
 * presenter reads field contents through the string getters and drives visibility, errors, IME
 * actions and the enabled state of the next button.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.annotation.SuppressLint
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import butterknife.BindView
import butterknife.OnClick

import kotlin.math.max

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Country
import me.ralverex.ralverex.features.common.model.dto.State
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewAdapter
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.common.view.utils.watcher.FormattingTextWatcher
import me.ralverex.ralverex.features.common.view.utils.watcher.Mask
import me.ralverex.ralverex.features.profile.model.dto.GeoSuggest
import me.ralverex.ralverex.features.profile.view.GeoSuggestsAdapter
import me.ralverex.ralverex.features.shop.presenter.DeliveryAddressPresenter
import me.ralverex.ralverex.features.shop.presenter.DeliveryAddressPresenterInterface
import me.ralverex.ralverex.utils.BitMask
import me.ralverex.ralverex.utils.CommonUtils

@SuppressLint("KotlinNullnessAnnotation")
class DeliveryAddressFragment : BaseFragment() {

    /**
     * Assigned only in `createPresenter`; `onViewBound` reads it, so `createPresenter` must run
     * first or this lateinit access throws.
     */
    private lateinit var presenter: DeliveryAddressPresenterInterface

    @BindView(R.id.scroll)
    lateinit var scroll: NestedScrollView

    @BindView(R.id.view_scroll)
    lateinit var viewScroll: ViewGroup

    @BindView(R.id.view_delivery_address_short)
    lateinit var viewDeliveryAddressShort: View

    @BindView(R.id.view_delivery_address_full)
    lateinit var viewDeliveryAddressFull: View

    @BindView(R.id.edit_first_name)
    lateinit var editFirstName: EditTextEx

    @BindView(R.id.edit_last_name)
    lateinit var editLastName: EditTextEx

    @BindView(R.id.edit_country)
    lateinit var editCountry: AutoCompleteTextViewEx

    @BindView(R.id.edit_autocomplete_address_line_1)
    lateinit var editAddressLine1: AutoCompleteTextViewEx

    @BindView(R.id.edit_postcode)
    lateinit var editPostcode: EditTextEx

    @BindView(R.id.view_postcode)
    lateinit var viewPostcode: TextInputLayoutEx

    @BindView(R.id.edit_city)
    lateinit var editCity: EditTextEx

    @BindView(R.id.edit_brazil_cpf)
    lateinit var editBrazilCpf: EditTextEx

    @BindView(R.id.view_brazil_cpf)
    lateinit var viewBrazilCpf: TextInputLayoutEx

    /**
     * The error is shown on this inner layout, while visibility is toggled on
     * `viewSouthKoreaPcccParent`.
     */
    @BindView(R.id.view_south_korea_pccc)
    lateinit var viewSouthKoreaPccc: TextInputLayoutEx

    /**
     * The editor-action chain in `setListeners` checks this parent's visibility, not the inner
     * layout's, to decide whether the PCCC field is next.
     */
    @BindView(R.id.view_south_korea_pccc_parent)
    lateinit var viewSouthKoreaPcccParent: View

    @BindView(R.id.edit_south_korea_pccc)
    lateinit var editSouthKoreaPccc: EditTextEx

    @BindView(R.id.edit_turkey_identity_number)
    lateinit var editTurkeyIdentityNumber: EditTextEx

    @BindView(R.id.view_turkey_identity_number)
    lateinit var viewTurkeyIdentityNumber: TextInputLayoutEx

    @BindView(R.id.edit_address_line_2)
    lateinit var editAddressLine2: EditTextEx

    @BindView(R.id.edit_state)
    lateinit var editState: AutoCompleteTextViewEx

    @BindView(R.id.view_state)
    lateinit var viewState: TextInputLayoutEx

    @BindView(R.id.edit_email)
    lateinit var editEmail: EditTextEx

    @BindView(R.id.view_email)
    lateinit var viewEmail: TextInputLayoutEx

    @BindView(R.id.button_next)
    lateinit var buttonNext: Button

    @BindView(R.id.text_name)
    lateinit var textName: TextView

    @BindView(R.id.text_delivery_address)
    lateinit var textDeliveryAddress: TextView

    @BindView(R.id.text_email_title)
    lateinit var textEmailTitle: TextView

    @BindView(R.id.text_email)
    lateinit var textEmail: TextView

    @BindView(R.id.button_delivery_address_edit)
    lateinit var buttonDeliveryAddressEdit: Button

    /**
     * Built in `onViewBound`; `selectedCountryCode` and `selectedCountryName` throw if they are
     * read before that.
     */
    private lateinit var countriesAdapter: AutoCompleteTextViewAdapter

    private lateinit var statesAdapter: AutoCompleteTextViewAdapter

    private lateinit var geoSuggestsAdapter: GeoSuggestsAdapter

    /**
     * The transition lasts 150 ms and animates only views whose ids are listed here. It is started
     * on `viewScroll` by `setAddressShortVisible`, so listed views outside that root are not
     * animated.
     */
    private val addressEditTransition: Transition =
        AutoTransition()
            .setDuration(150L)
            .addTarget(R.id.view_scroll)
            .addTarget(R.id.view_delivery_address_short)
            .addTarget(R.id.button_delivery_address_edit)
            .addTarget(R.id.view_delivery_address_full)
            .addTarget(R.id.text_discount_price)
            .addTarget(R.id.text_discount)
            .addTarget(R.id.text_subscription_discount_price)
            .addTarget(R.id.text_subscription_discount)
            .addTarget(R.id.text_flash_sale_discount_price)
            .addTarget(R.id.text_flash_sale_discount)
            .addTarget(R.id.divider_discounts_price)
            .addTarget(R.id.text_discounts_price)
            .addTarget(R.id.divider_delivery)
            .addTarget(R.id.text_delivery_title)
            .addTarget(R.id.text_delivery_price)
            .addTarget(R.id.text_handling_fee)
            .addTarget(R.id.text_handling_fee_price)
            .addTarget(R.id.text_delivery)
            .addTarget(R.id.view_coffee_card_bonus)

    /**
     * True only when the host activity is `MainActivity`; `onViewAttached` changes the window
     * background only when this is false.
     */
    private val isStore: Boolean
        get() = activity is MainActivity

    /**
     * Yields null when no country is selected, because the cast allows null and the safe call
     * stops there.
     */
    val selectedCountryCode: String?
        get() = (countriesAdapter.selectedItem as Country?)?.code

    val selectedCountryName: String?
        get() = (countriesAdapter.selectedItem as Country?)?.name

    /**
     * Returns the `state` property of the selected `State`, not its `title`; null when nothing is
     * selected.
     */
    val selectedState: String?
        get() = (statesAdapter.selectedItem as State?)?.state

    /**
     * Selects the state matching the given value in the states list.
     */
    fun setState(state: String?) {
        // The null case and the matching rule are left to `statesAdapter.selectItem`; `init` calls
        // this after the country has been selected.
        statesAdapter.selectItem(state)
    }

    /**
     * Keeps the same instance in `presenter` so later calls reach the object that the base class
     * received.
     */
    override fun createPresenter(): DeliveryAddressPresenterInterface {
        presenter = DeliveryAddressPresenter()
        return presenter
    }

    /**
     * Inflates with `attachToRoot` set to false; the cast requires the layout root to be a
     * `ViewGroup`, otherwise it throws `ClassCastException`.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): ViewGroup = inflater.inflate(R.layout.delivery_address, container, false) as ViewGroup

    override fun onViewBound(bundle: Bundle?) {
        // The country list comes from the presenter; each entry is shown by its name, and a picked
        // item notifies `presenter.onCountryChanged`.
        val countries = presenter.getCountries()
        countriesAdapter = AutoCompleteTextViewAdapter(
            editCountry,
            countries,
            { (it as Country).name },
            onItemClickListener = { _, _, _, _ -> presenter.onCountryChanged() }
        )
        editCountry.setAdapter(countriesAdapter)
        geoSuggestsAdapter = GeoSuggestsAdapter(editAddressLine1.context)
        editAddressLine1.setAdapter(geoSuggestsAdapter)

        // The states adapter is always built from the US list, whatever country is selected;
        // visibility of the state field is controlled separately through
        // `setSpinnerStateVisibility`.
        val statesUS = presenter.getStatesUS()
        statesAdapter = AutoCompleteTextViewAdapter(
            editState,
            statesUS,
            { (it as State).state },
            { (it as State).title },
            { _, _, _, _ -> presenter.onStateChanged() },
            { (it as State).state }
        )
        editState.setAdapter(statesAdapter)

        // The three document fields accept digits only and are capped at 11, 12 and 11 characters
        // for CPF, PCCC and the Turkey identity number.
        editBrazilCpf.setFormattingTextWatcher(
            FormattingTextWatcher(
                false,
                BitMask(Mask.Digit),
                11
            )
        )
        editSouthKoreaPccc.setFormattingTextWatcher(
            FormattingTextWatcher(
                false,
                BitMask(Mask.Digit),
                12
            )
        )
        editTurkeyIdentityNumber.setFormattingTextWatcher(
            FormattingTextWatcher(
                false,
                BitMask(Mask.Digit),
                11
            )
        )
        // `clipToOutline` makes the card clip to the outline below. The provider rebuilds it from
        // the view's current width and height, with a corner radius of 12 dp converted to pixels
        // and an outline alpha of 0.5.
        viewDeliveryAddressShort.clipToOutline = true
        viewDeliveryAddressShort.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    CommonUtils.dpToPx(context, 12).toFloat()
                )
                outline.alpha = 0.5f
            }
        }
        // The edit button label is the `delivery_address_edit` string rendered with an underline
        // span.
        buttonDeliveryAddressEdit.text = SpannedStringBuilder(buttonDeliveryAddressEdit.context)
            .setUnderline()
            .append(R.string.delivery_address_edit)
            .build()

        // View-state saving stays off until the presenter is initialized, so an unfilled form is
        // not saved; `init` turns it on.
        setViewStateSaveEnabled(presenter.isInitialized())
    }

    override fun updateWindowInsets() {
        // The `!!` on the window insets throws if the activity has not recorded them yet. For
        // example, a top inset of 24 px and a toolbar of 56 px push the content down 80 px.
        appBarLayout.updatePaddingsIfRequired(top = activity.windowInsetTop!!)
        val height = activity.windowInsetTop!! + CommonUtils.getToolbarHeight(context)
        viewContent
            .updateMarginsIfRequired(top = height, bottom = activity.windowInsetBottom!!)
        viewNavigationBarDummy.updateHeightIfRequired(activity.windowInsetBottom!!)
    }

    /**
     * Outside `MainActivity` the window background is replaced with a solid white `ColorDrawable`.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        if (!isStore) {
            val color = ContextCompat.getColor(context, R.color.white)
            activity.window.setBackgroundDrawable(ColorDrawable(color))
        }
    }

    /**
     * `onViewBound` never attaches the field listeners, so on restore they are attached here,
     * after the super call, and only when the presenter already holds state.
     */
    override fun onRestoreInstanceState(bundle: Bundle?) {
        super.onRestoreInstanceState(bundle)
        if (presenter.isInitialized()) {
            setListeners()
            presenter.onStateRestored()
        }
    }

    /**
     * Null values become the result of `CommonUtils.safeString`. `documentNumber` is routed to a
     * single field by country code and is ignored for other codes or a null country.
     */
    fun init(
        country: Country?,
        firstName: String?,
        lastName: String?,
        addressLine1: String?,
        addressLine2: String?,
        city: String?, postcode: String?,
        state: String?,
        documentNumber: String?,
        email: String?
    ) {
        setViewStateSaveEnabled(true)
        editFirstName.setText(CommonUtils.safeString(firstName))
        editLastName.setText(CommonUtils.safeString(lastName))
        // The `false` argument is the `AutoCompleteTextView` filter flag, so filling the field
        // does not start filtering or open the suggestion drop-down.
        editAddressLine1.setText(CommonUtils.safeString(addressLine1), false)
        editAddressLine2.setText(CommonUtils.safeString(addressLine2))
        editCity.setText(CommonUtils.safeString(city))
        editPostcode.setText(CommonUtils.safeString(postcode))
        editEmail.setText(CommonUtils.safeString(email))

        countriesAdapter.selectedItem = country
        if (country != null) {
            if ("BR" == country.code) {
                editBrazilCpf.setText(CommonUtils.safeString(documentNumber))
            } else if ("KR" == country.code) {
                // For "KR" a leading "P" is removed, so "P123456789012" becomes "123456789012";
                // `southKoreaPcccFull` adds it back when the value is read.
                var pccc = CommonUtils.safeString(documentNumber)
                if (pccc.startsWith("P")) {
                    pccc = pccc.substring(1)
                }
                editSouthKoreaPccc.setText(pccc)
            } else if ("TR" == country.code) {
                editTurkeyIdentityNumber.setText(CommonUtils.safeString(documentNumber))
            }
        }
        // Listeners are attached last, after every field and both selections have been set.
        setState(state)
        setListeners()
    }

    /**
     * Wires each field to its presenter callback. Each `onEditorAction` returns false, leaving the
     * event unconsumed so the default IME handling still runs. Where `checkClick()` is true, the
     * action is ignored.
     */
    private fun setListeners() {
        editFirstName.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onFirstNameChanged()
            }
        })
        editLastName.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onLastNameChanged()
            }
        })
        editCountry.setListener(object : EditTextEx.SimpleListener() {
            override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
                    editAddressLine1.requestFocus()
                }
                return false
            }
        })
        editAddressLine1.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onAddressLine1Changed()
            }

            // Only gaining focus is reported, not losing it.
            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (hasFocus) {
                    presenter.onAddressLine1Focused()
                }
            }
        })
        // Items come from `geoSuggestsAdapter`, so the cast to `GeoSuggest` relies on that
        // adapter. After the presenter handles the pick, the cursor is moved to position 0.
        editAddressLine1.setOnItemClickListener { adapterView: AdapterView<*>, _: View?, position: Int, _: Long ->
            val geoSuggest = adapterView.getItemAtPosition(position) as GeoSuggest
            presenter.onAutocompleteAddressLine1Selected(geoSuggest)
            editAddressLine1.setSelection(0)
        }
        editAddressLine2.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onAddressLine2Changed()
            }
        })
        editPostcode.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onPostcodeChanged()
            }

            // Losing focus is the point where the presenter is told the user has left the postcode
            // field.
            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onPostcodeFocusLost()
                }
            }
        })
        editCity.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onCityChanged()
            }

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
        editBrazilCpf.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onBrazilCpfChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onBrazilCpfFocusLost()
                }
            }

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
        editSouthKoreaPccc.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onSouthKoreaPcccChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onSouthKoreaPcccFocusLost()
                }
            }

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
        editTurkeyIdentityNumber.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onTurkeyIdentityNumberChanged()
            }

            override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    presenter.onTurkeyIdentityNumberFocusLost()
                }
            }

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
        // Enter or Next moves focus to the first visible field in this order: CPF, PCCC parent,
        // Turkey number, email. When none is visible, it acts like the Done action.
        editState.setListener(object : EditTextEx.SimpleListener() {
            override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                if (checkClick()) {
                    return false
                }
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (viewBrazilCpf.visibility == View.VISIBLE) {
                        editBrazilCpf.requestFocus()
                    } else if (viewSouthKoreaPcccParent.visibility == View.VISIBLE) {
                        editSouthKoreaPccc.requestFocus()
                    } else if (viewTurkeyIdentityNumber.visibility == View.VISIBLE) {
                        editTurkeyIdentityNumber.requestFocus()
                    } else if (viewEmail.visibility == View.VISIBLE) {
                        editEmail.requestFocus()
                    } else {
                        presenter.onActionDoneClicked()
                    }
                }
                return false
            }
        })
        editEmail.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onEmailChanged()
            }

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
    }

    /**
     * The delayed transition must begin before the visibility changes so they are animated. The
     * short card and edit button are always shown or hidden together, and the full form takes the
     * opposite state.
     */
    fun setAddressShortVisible(visible: Boolean) {
        TransitionUtils.beginDelayedTransitionIfPossible(viewScroll, addressEditTransition)
        viewDeliveryAddressShort.visibility = if (visible) View.VISIBLE else View.GONE
        buttonDeliveryAddressEdit.visibility = if (visible) View.VISIBLE else View.GONE
        viewDeliveryAddressFull.visibility = if (visible) View.GONE else View.VISIBLE
    }

    fun setBrazilCpfVisibility(visible: Boolean) {
        viewBrazilCpf.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * One flag controls the email input, the summary card's email title and the summary card's
     * email text together.
     */
    fun setEmailVisibility(visible: Boolean) {
        viewEmail.visibility = if (visible) View.VISIBLE else View.GONE
        textEmailTitle.visibility = if (visible) View.VISIBLE else View.GONE
        textEmail.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSouthKoreaPcccVisibility(visible: Boolean) {
        viewSouthKoreaPcccParent.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSpinnerStateVisibility(visible: Boolean) {
        viewState.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTurkeyIdentityNumberVisibility(visible: Boolean) {
        viewTurkeyIdentityNumber.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setAddressShortName(name: String) {
        textName.text = name
    }

    fun setAddressShortAddress(address: String) {
        textDeliveryAddress.text = address
    }

    fun setAddressShortEmail(email: String) {
        textEmail.text = email
    }

    @OnClick(R.id.button_delivery_address_edit)
    fun onDeliveryAddressEditClicked() {
        if (checkClick()) {
            return
        }
        presenter.onDeliveryAddressEditClicked()
    }

    /**
     * Scroll view down to the end.
     */
    fun scrollDown() {
        // The target offset is the child height minus the viewport height, floored at 0. For
        // example, 1800 − 1200 scrolls to 600, while 800 − 1200 clamps to 0. Requires the scroll
        // view to have a child at index 0.
        scroll.smoothScrollTo(0, max(0, scroll.getChildAt(0).height - scroll.height))
    }

    val firstName: String
        get() = CommonUtils.getTextViewText(editFirstName)

    val lastName: String
        get() = CommonUtils.getTextViewText(editLastName)

    val addressLine1: String
        get() = CommonUtils.getTextViewText(editAddressLine1)

    /**
     * The adapter is refreshed first, so the drop-down decision sees the new count.
     */
    fun showAutocompleteAddressLine1Suggests(list: List<GeoSuggest>?, dropDown: Boolean) {
        geoSuggestsAdapter.updateSuggests(list)
        if (dropDown) {
            showAddressLine1SuggestsDropDownIsPossible()
        } else {
            editAddressLine1.dismissDropDown()
        }
    }

    /**
     * Opens the drop-down only when the adapter holds at least one suggestion; otherwise it closes
     * it.
     */
    fun showAddressLine1SuggestsDropDownIsPossible() {
        if (geoSuggestsAdapter.count == 0) {
            editAddressLine1.dismissDropDown()
        } else {
            editAddressLine1.showDropDown()
        }
    }

    val addressLine2: String
        get() = CommonUtils.getTextViewText(editAddressLine2)

    val postcode: String
        get() = CommonUtils.getTextViewText(editPostcode)

    fun setPostcode(postcode: String) {
        editPostcode.setText(postcode)
    }

    fun setPostcodeHint(hint: Int) {
        viewPostcode.hint = getString(hint)
    }

    val city: String
        get() = CommonUtils.getTextViewText(editCity)

    fun setCity(city: String) {
        editCity.setText(city)
    }

    val brazilCpf: String
        get() = CommonUtils.getTextViewText(editBrazilCpf)

    val southKoreaPccc: String
        get() = CommonUtils.getTextViewText(editSouthKoreaPccc)

    /**
     * Prepends "P" to the stored digits, undoing the strip that `init` applies for "KR".
     */
    val southKoreaPcccFull: String
        get() = "P" + CommonUtils.getTextViewText(editSouthKoreaPccc)

    val turkeyIdentityNumber: String
        get() = CommonUtils.getTextViewText(editTurkeyIdentityNumber)

    /**
     * The nullable resource id is handed unchanged to `TextInputLayoutEx.setError`.
     */
    fun showBrazilCpfError(resourceId: Int?) {
        viewBrazilCpf.setError(resourceId)
    }

    fun showSouthKoreaPcccError(resourceId: Int?) {
        viewSouthKoreaPccc.setError(resourceId)
    }

    fun showTurkeyIdentityNumberError(resourceId: Int?) {
        viewTurkeyIdentityNumber.setError(resourceId)
    }

    fun showPostcodeError(resourceId: Int?) {
        viewPostcode.setError(resourceId)
    }

    /**
     * Delegates to `CommonUtils.postShowSoftKeyboard` for the postcode field.
     */
    fun showKeyboardForPostcode() {
        CommonUtils.postShowSoftKeyboard(editPostcode)
    }

    fun showKeyboardForBrazilCpf() {
        CommonUtils.postShowSoftKeyboard(editBrazilCpf)
    }

    fun showKeyboardForSouthKoreaPccc() {
        CommonUtils.postShowSoftKeyboard(editSouthKoreaPccc)
    }

    fun showKeyboardForTurkeyIdentityNumber() {
        CommonUtils.postShowSoftKeyboard(editTurkeyIdentityNumber)
    }

    val email: String
        get() = CommonUtils.getTextViewText(editEmail)

    /**
     * The presenter chooses which field is last in the form and gives only that one the Done
     * action.
     */
    fun updateCityActionDone(done: Boolean) {
        editCity.imeOptions = getImeOptions(done)
    }

    fun updateBrazilCpfActionDone(done: Boolean) {
        editBrazilCpf.imeOptions = getImeOptions(done)
    }

    fun updateSouthKoreaPcccActionDone(done: Boolean) {
        editSouthKoreaPccc.imeOptions = getImeOptions(done)
    }

    fun updateTurkeyIdentityNumberActionDone(done: Boolean) {
        editTurkeyIdentityNumber.imeOptions = getImeOptions(done)
    }

    fun updateEmailActionDone(done: Boolean) {
        editEmail.imeOptions = getImeOptions(done)
    }

    fun setNextButtonEnabled(enabled: Boolean) {
        buttonNext.isEnabled = enabled
    }

    /**
     * `checkClick()` returning true drops the tap before it reaches the presenter.
     */
    @OnClick(R.id.button_next)
    fun onNextClicked() {
        if (checkClick()) {
            return
        }
        presenter.onNextClicked()
    }

    /**
     * `IME_FLAG_NO_EXTRACT_UI` is always set; only the action changes, Done for the last field and
     * Next for the others.
     */
    private fun getImeOptions(done: Boolean) = if (done) {
        EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
    } else {
        EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
    }

    override fun getViewContentId(): Int = R.id.view_content
}
