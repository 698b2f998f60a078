/*
 * Asks a guest for an email before paying: the dialog is prefilled from the profile's
 * guestCheckoutEmail and checked when pay is pressed. A valid email is stored in the profile,
 * handed to the listener, and then payment is triggered. Unlike SubscriptionEmailFeature, it saves
 * no instance state and sends no request itself.
 */
package me.ralverex.ralverex.features.checkout.presenter

import java.util.regex.Pattern
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.view.SubscriptionGuestCheckoutEmailDialogFeature
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.utils.Analytics

class SubscriptionGuestCheckoutEmailFeature(
        private val listener: Listener,
        activity: ActivityInterface
) {

    private val dialogFeature: SubscriptionGuestCheckoutEmailDialogFeature =
            SubscriptionGuestCheckoutEmailDialogFeature(activity, this)

    fun showEmailRequestDialog(source: Analytics.Source) {
        dialogFeature.showDialog(App.injector.profile.guestCheckoutEmail)
        App.injector.analytics.subscriptionEmailRequestDialogShown(source)
    }

    private fun isEmailValid(): Boolean =
            EMAIL_PATTERN.matcher(dialogFeature.email).matches()

    fun onCloseClicked() {
        // The keyboard is hidden before dismissing, which the pay path does not do.
        dialogFeature.hideKeyboard()
        dismissDialog()
    }

    fun onEmailChanged() {
        dialogFeature.showEmailError(null)
    }

    fun onEmailActionDoneClicked() {
        onPayClicked()
    }

    fun onPayClicked() {
        // Empty input gets the required message before the pattern check, which would reject it as
        // wrong.
        if (dialogFeature.email.isEmpty()) {
            dialogFeature.showEmailError(R.string.subscription_guest_checkout_email_required)
            dialogFeature.showKeyboardForEmail()
        } else if (!isEmailValid()) {
            dialogFeature.showEmailError(R.string.subscription_guest_checkout_wrong_email)
            dialogFeature.showKeyboardForEmail()
        } else {
            // The dismissal stores the text in the profile first, so the !! read below sees the
            // new value.
            dismissDialog()
            // The email is set before onPayClicked so the payment step already has it.
            listener.setEmailForPay(App.injector.profile.guestCheckoutEmail!!)
            App.injector.analytics.subscriptionEmailRequestDialogPayWithEmailClicked()
            listener.onPayClicked()
        }
    }

    private fun dismissDialog() {
        App.injector.profile.guestCheckoutEmail = dialogFeature.email
        dialogFeature.dismissDialog()
    }

    fun onDismissDialog() {
        App.injector.profile.guestCheckoutEmail = dialogFeature.email
    }

    interface Listener {
        fun onPayClicked()
        fun setEmailForPay(email: String)
    }

    companion object {
        /**
         * Used with matches(), so the whole text must fit; SubscriptionEmailFeature shares it.
         */
        val EMAIL_PATTERN: Pattern = Pattern.compile(
                "([\\w-+]+(?:\\.[\\w-+]+)*)@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-z]{2,6}(?:\\.[a-z]{2})?)"
        )
    }
}
