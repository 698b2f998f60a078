/*
 * Shows the subscription email dialog and connects its views to SubscriptionEmailFeature.
 * showDialog inflates the layout through the activity and binds the views with ButterKnife. Text
 * changes, the Done key and the subscribe button are passed on to the feature. The dialog field is
 * the only record of whether the dialog is shown. The bound view properties may only be used
 * between showDialog and dismissDialog.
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
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionEmailFeature
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionEmailDialogFeature(
    private val activity: ActivityInterface,
    private val feature: SubscriptionEmailFeature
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
        // A call while the dialog is already shown does nothing, and its email argument is not
        // applied.
        if (dialog == null) {
            dialog = activity.showDialogApp(R.layout.subscription_email_dialog) {
                // If dismissDialog has already run, dialog is null here and the feature is not
                // told. It is only notified when this callback runs while the dialog is still set.
                if (dialog != null) {
                    feature.onDismissDialog()
                }
                dismissDialog()
            }
            // Binding must come before any use of the lateinit view fields below, and it fills
            // them from the dialog's views.
            unbinder = ButterKnife.bind(this, dialog!!)
            // Initial focus goes to the window container rather than to the email field.
            viewDialogWindow.isFocusable = true
            viewDialogWindow.isFocusableInTouchMode = true
            viewDialogWindow.requestFocus()
            if (email != null) editEmail.setText(email)
            editEmail.setListener(object : EditTextEx.SimpleListener() {
                override fun onTextChanged(edit: EditText) {
                    feature.onEmailChanged()
                }

                override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        feature.onEmailActionDoneClicked()
                    }
                    // False is returned for every action, Done included.
                    return false
                }
            })
        }
    }

    fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            // unbinder is set together with dialog in showDialog, so it is non-null whenever this
            // branch runs.
            unbinder!!.unbind()
            dialog = null
        }
    }

    val isDialogShown: Boolean get() {
        return dialog != null
    }

    /**
     * This reads the bound field, so it is only valid while the dialog is shown.
     */
    val email: String get() {
        return CommonUtils.getTextViewText(editEmail)
    }

    @OnClick(R.id.button_subscribe)
    fun onSubscribeClicked() {
        feature.onSubscribeClicked()
    }

    fun showEmailError(messageRes: Int?) {
        viewEmail.setError(messageRes)
    }

    fun showKeyboardForEmail() {
        CommonUtils.postShowSoftKeyboard(editEmail)
    }
}
