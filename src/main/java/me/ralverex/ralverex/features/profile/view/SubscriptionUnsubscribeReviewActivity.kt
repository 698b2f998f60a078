/*
 * Lists unsubscribe reasons as radio rows and lets the user pick one or type a free-text reason.
 * updateReasons rebuilds every row from the given list and asks the presenter which reasons are
 * selected and which one is the "other" reason. That row gets an editable field, and its text,
 * focus and Done events go back to the presenter. Later selection changes are applied in place by
 * setReasonSelected, which finds each row's reason through its view tag. Close, send and back
 * clicks pass a checkClick filter before reaching the presenter.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.view.children

import butterknife.BindView
import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionUnsubscribeReason
import me.ralverex.ralverex.features.profile.presenter.SubscriptionUnsubscribeReviewPresenter
import me.ralverex.ralverex.features.profile.presenter.SubscriptionUnsubscribeReviewPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionUnsubscribeReviewActivity : BaseActivity() {

   // region Fields & properties

    @BindView(R.id.button_send) lateinit var buttonSend: Button
    @BindView(R.id.view_reasons) lateinit var viewReasons: ViewGroup

    /**
     * Set only when an other-reason row is inflated; showOtherReasonError and setOtherReason
     * dereference these with !!, so they need such a row to exist.
     */
    private var viewOtherReason: TextInputLayoutEx? = null
    private var editOtherReason: EditTextEx? = null

    private lateinit var presenter: SubscriptionUnsubscribeReviewPresenterInterface

    // endregion

   // region Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.subscription_unsubscribe_review)
        onViewCreationFinished()
    }

    // endregion

   // region BaseActivity implementation

    override fun createPresenter(): SubscriptionUnsubscribeReviewPresenterInterface? {
        presenter = SubscriptionUnsubscribeReviewPresenter()
        return presenter
    }

    // endregion

   // region View updates

    fun setSendButtonEnabled(enabled: Boolean) {
        buttonSend.isEnabled = enabled
    }

    fun updateReasons(reasons: List<SubscriptionUnsubscribeReason>, otherReason: String?) {
        // Old rows are cleared first, so repeated calls replace the list instead of appending to
        // it; setOtherReason runs after the loop because the field exists only once its row is
        // inflated.
        viewReasons.removeAllViews()

        for (reason in reasons) {
            populateReason(reason)
        }
        setOtherReason(otherReason)
    }

    private fun populateReason(reason: SubscriptionUnsubscribeReason) {
        val isOtherReason = presenter.isOtherReason(reason.id)
        val inflater = LayoutInflater.from(context)!!
        val reasonLayoutResourceId =
                    if (isOtherReason) R.layout.subscription_unsubscribe_review_reason_other
                    else R.layout.subscription_unsubscribe_review_reason
        // With attachToRoot false, the row takes viewReasons' layout params but is only added by
        // the addView call at the end.
        val viewReason = inflater.inflate(reasonLayoutResourceId, viewReasons, false)!!
        val textName: TextView = viewReason.findViewById(R.id.text_name)
        val radio: RadioButton = viewReason.findViewById(R.id.radio)

        // setReasonSelected casts every child's tag back to SubscriptionUnsubscribeReason, so
        // every child of viewReasons must be added through this method.
        viewReason.tag = reason

        val isSelected = presenter.isReasonSelected(reason.id)

        textName.text = reason.name
        radio.isChecked = isSelected

        viewReason.setOnClickListener {
            presenter.onReasonClicked(reason.id)
        }

        if (isOtherReason) {
            viewOtherReason = viewReason.findViewById(R.id.view_other_reason)
            editOtherReason = viewReason.findViewById(R.id.edit_other_reason)!!

            editOtherReason!!.setListener(object: EditTextEx.SimpleListener() {
                override fun onTextChanged(edit: EditText) {
                    showOtherReasonError(null)
                }

                override fun onFocusChanged(edit: EditText, hasFocus: Boolean) {
                    presenter.onOtherReasonFocusChanged(hasFocus, reason.id)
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

            // Applies the hint and keyboard state that match the row's initial selection.
            updateOtherReason(isSelected)
        }

        viewReasons.addView(viewReason)
    }

    fun setReasonSelected(reasonId: Long, selected: Boolean) {
        for (child in viewReasons.children) {
            val reason = child.tag as SubscriptionUnsubscribeReason
            val radio: RadioButton = child.findViewById(R.id.radio)
            // Only the row with the matching id is checked, and only when selected is true; for
            // example, setReasonSelected(3, false) unchecks every row, reason 3 included.
            val isSelected = reason.id == reasonId && selected

            radio.isChecked = isSelected

            // The other-reason row also gets its hint, keyboard and error refreshed to match.
            if (presenter.isOtherReason(reason.id)) {
                updateOtherReason(isSelected)
            }
        }
    }

    fun showOtherReasonError(errorMessageId: Int?) {
        viewOtherReason!!.setError(errorMessageId)
    }

    private fun setOtherReason(otherReason: String?) {
        editOtherReason!!.setText(CommonUtils.safeString(otherReason))
    }

    /**
     * Does nothing when there is no other-reason field. Selecting shows the hint and opens the
     * keyboard; deselecting removes the hint, hides the keyboard and clears any error.
     */
    private fun updateOtherReason(isSelected: Boolean) {
        editOtherReason?.let {
            it.setHint(if (isSelected) getString(R.string.subscription_unsubscribe_review_other_hint) else null)

            if (isSelected) {
                CommonUtils.showSoftKeyboard(it)
            }
            else {
                CommonUtils.setSoftKeyboardVisibility(it, false)
                // Toggle focusability to drop the current focus from the field
                it.isFocusable = false
                it.isFocusableInTouchMode = false
                it.isFocusable = true
                it.isFocusableInTouchMode = true

                showOtherReasonError(null)
            }
        }
    }

    /**
     * Returns null when no other-reason row exists, otherwise the field's current text.
     */
    fun getOtherReason(): String? =
        editOtherReason?.let { CommonUtils.getTextViewText(it) }

    // endregion

    // region Event processing

    @OnClick
    fun onCloseClicked() {
        // This guard and the ones in the other click handlers stop a click that checkClick rejects
        // from reaching the presenter.
        if (checkClick()) {
            return
        }

        presenter.onCloseClicked()
    }

    @OnClick
    fun onSendClicked() {
        if (checkClick()) {
            return
        }

        presenter.onSendClicked()
    }

    @OnClick
    fun onBackToAppClicked() {
        if (checkClick()) {
            return
        }

        presenter.onBackToAppClicked()
    }

    // endregion
}
