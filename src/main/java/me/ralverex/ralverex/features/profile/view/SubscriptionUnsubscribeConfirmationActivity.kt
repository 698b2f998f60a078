/*
 * Confirms an unsubscribe by asking the user for an email address. It shows the screen's layout
 * and passes email edits, the keyboard Done action and three button clicks on to its presenter. It
 * also offers setters for the unsubscribe button state and the email error, plus a getter for the
 * typed address, for the presenter to use.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText

import butterknife.BindView
import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.features.profile.presenter.SubscriptionUnsubscribeConfirmationPresenter
import me.ralverex.ralverex.features.profile.presenter.SubscriptionUnsubscribeConfirmationPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionUnsubscribeConfirmationActivity : BaseActivity() {

   // region Fields & properties

    @BindView(R.id.button_unsubscribe) lateinit var buttonUnsubscribe: Button
    @BindView(R.id.edit_email) lateinit var editEmail: EditTextEx
    @BindView(R.id.view_email) lateinit var viewEmail: TextInputLayoutEx

    /**
     * Assigned only in createPresenter, and every listener and click handler reads it, so any
     * access before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SubscriptionUnsubscribeConfirmationPresenterInterface

    // endregion

   // region Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.subscription_unsubscribe_confirmation)

        // editEmail is used right after setContentView, so the bound views must be in place by
        // then; every text change is reported so the presenter can re-check the address.
        editEmail.setListener(object: EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onEmailChanged()
            }

            override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                // A click that checkClick flags ends here, so the Done key is not forwarded for
                // it.
                if (checkClick()) {
                    return false
                }

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked()
                }

                return false
            }
        })

        onViewCreationFinished()
    }

    // endregion

   // region BaseActivity implementation

    override fun createPresenter(): SubscriptionUnsubscribeConfirmationPresenterInterface? {
        presenter = SubscriptionUnsubscribeConfirmationPresenter()
        return presenter
    }

    // endregion

   // region View updates

    fun setUnsubscribeButtonEnabled(enabled: Boolean) {
        buttonUnsubscribe.isEnabled = enabled
    }

    fun showEmailError(errorText: String?) {
        // Passing null clears the error on the input layout.
        viewEmail.error = errorText
    }

    /**
     * Read from the field through CommonUtils.getTextViewText on every access, not cached.
     */
    val email: String
        get() = CommonUtils.getTextViewText(editEmail)

    // endregion

    // region Event processing

    @OnClick
    fun onCloseClicked() {
        // Each click handler returns early when checkClick reports true, so a rejected click never
        // reaches the presenter.
        if (checkClick()) {
            return
        }

        presenter.onCloseClicked()
    }

    @OnClick
    fun onUnsubscribeClicked() {
        if (checkClick()) {
            return
        }

        presenter.onUnsubscribeClicked()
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
