/*
 * Shows the guest-checkout email dialog and connects its views to
 * SubscriptionGuestCheckoutEmailFeature. showDialog inflates the layout through the activity,
 * binds the views with ButterKnife and sets up focus and the optional starting email. Text
 * changes, the Done key and the close and pay buttons go to the feature. Keyboard and error calls
 * act on the bound views, so they need the dialog to be shown. The dialog field is the shown-state
 * flag and is cleared by dismissDialog.
 */
package me.ralverex.ralverex.features.checkout.view

import android.app.Dialog
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionGuestCheckoutEmailFeature
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionGuestCheckoutEmailDialogFeature(
    private val activity: ActivityInterface,
    private val guestCheckoutEmailFeature: SubscriptionGuestCheckoutEmailFeature
) {

    @BindView(R.id.text_title)
    lateinit var textTitle: TextView

    @BindView(R.id.view_dialog_window)
    lateinit var viewDialogWindow: ViewGroup

    @BindView(R.id.view_email)
    lateinit var viewEmail: TextInputLayoutEx

    @BindView(R.id.edit_email)
    lateinit var editEmail: EditTextEx

    private var dialog: Dialog? = null
    private var unbinder: Unbinder? = null

    fun showDialog(email: String?) {
        // Repeated calls while the dialog is shown are ignored, including their email argument.
        if (dialog == null) {
            dialog = activity.showDialogApp(R.layout.subscription_guest_checkout_login_dialog) {
                // The feature hears about dismissal only while dialog is still set. Once
                // dismissDialog has cleared it, this check skips the notification.
                if (dialog != null) {
                    guestCheckoutEmailFeature.onDismissDialog()
                }
                dismissDialog()
            }
            // The lateinit view fields are empty until this bind, so every use of them below must
            // come after it.
            unbinder = ButterKnife.bind(this, dialog!!)
            viewDialogWindow.isFocusable = true
            viewDialogWindow.isFocusableInTouchMode = true
            viewDialogWindow.requestFocus()
            // A null email leaves the field as the layout defines it.
            if (email != null) editEmail.setText(email)
            editEmail.setListener(object : EditTextEx.SimpleListener() {
                override fun onTextChanged(edit: EditText) {
                    guestCheckoutEmailFeature.onEmailChanged()
                }

                override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        guestCheckoutEmailFeature.onEmailActionDoneClicked()
                    }
                    // False is returned for every editor action, Done included.
                    return false
                }
            })
        }
    }

    fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            // Unbinding follows dismiss, and clearing dialog last lets a later showDialog build a
            // fresh dialog and binding.
            unbinder!!.unbind()
            dialog = null
        }
    }

    /**
     * This reads the bound edit field, so it is only valid while the dialog is shown.
     */
    val email: String get() {
        return CommonUtils.getTextViewText(editEmail)
    }

    fun showEmailError(messageRes: Int?) {
        // messageRes is handed to setError unchanged, null included.
        viewEmail.setError(messageRes)
    }

    fun showKeyboardForEmail() {
        CommonUtils.postShowSoftKeyboard(editEmail)
    }

    /**
     * This needs the dialog to be shown, because editEmail is only bound after showDialog.
     */
    fun hideKeyboard() {
        CommonUtils.setSoftKeyboardVisibility(editEmail, false)
    }

    @OnClick(R.id.button_close)
    fun onCloseClicked() {
        // The close button only reports to the feature and does not dismiss the dialog itself.
        guestCheckoutEmailFeature.onCloseClicked()
    }

    @OnClick(R.id.button_pay)
    fun onPayClicked() {
        // Pay only notifies the feature, which can read email to get the current text.
        guestCheckoutEmailFeature.onPayClicked()
    }
}
