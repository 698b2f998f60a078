/*
 * Shows two reward dialogs, one for bonus points and one for unlocked coins, and reports the
 * user's choice through a listener. Each dialog is built with activity.showDialogApp, filled with
 * localized text and formatted numbers, and given an OK button and a close button. A local flag is
 * set before OK dismisses the dialog. This lets the dismiss callback tell an OK choice from a
 * plain close, so a dismissed report is skipped after OK.
 */
package me.ralverex.ralverex.features.spin_and_win.view

import android.widget.Button
import android.widget.TextView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.utils.Formatter

object SpinAndWinBonusPointsDialogFeature {
    fun showYouReceivedBonusPointsDialog(activity: ActivityInterface, points: Int, price: Int, register: Boolean, listener: YouReceivedBonusPointsDialogListener) {
        // The dismiss callback reads this flag. It is set to true before dismiss() on OK, so that
        // path does not also report a plain dismissal.
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.notifications_permission_thanks_dialog) {
            if (!dialogButtonClicked) {
                listener.onYouReceivedBonusPointsDialogDismissed()
            }
        }
        val textTitle = dialog.findViewById<TextView>(R.id.text_title)
        val textDescription = dialog.findViewById<TextView>(R.id.text_description)
        val btnOk = dialog.findViewById<Button>(R.id.button_ok)
        textTitle.text = String.format(activity.getString(R.string.spin_and_win_bonus_points_dialog_title), Formatter.formatPriceWithoutFraction(price, Currency.USD))
        textDescription.text = String.format(activity.getString(R.string.spin_and_win_bonus_points_dialog_description), Formatter.formatIntegerNumber(points))
        // register chooses both the button label and the listener method that OK calls, so the two
        // stay in step.
        btnOk.setText(if (register) R.string.notifications_permission_thanks_dialog_register else R.string.notifications_permission_thanks_dialog_spend)
        dialog.findViewById<Button>(R.id.button_ok).setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            if (register) {
                listener.onYouReceivedBonusPointsDialogRegisterClicked()
            } else {
                listener.onYouReceivedBonusPointsDialogSpendClicked()
            }
        }
        // Close only dismisses and leaves the flag false, so the dismiss callback reports
        // onYouReceivedBonusPointsDialogDismissed.
        dialog.findViewById<Button>(R.id.button_close).setOnClickListener {
            dialog.dismiss()
        }
    }

    interface YouReceivedBonusPointsDialogListener {
        fun onYouReceivedBonusPointsDialogSpendClicked()
        fun onYouReceivedBonusPointsDialogRegisterClicked()
        fun onYouReceivedBonusPointsDialogDismissed()
    }

    fun showCoinsUnlockedDialog(activity: ActivityInterface, coins: Int, listener: CoinsUnlockedDialogListener) {
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.notifications_permission_coins_unlocked_dialog) {
            if (!dialogButtonClicked) {
                listener.onCoinsUnlockedDialogDismissed()
            }
        }
        val textTitle = dialog.findViewById<TextView>(R.id.text_title)
        val btnOk = dialog.findViewById<Button>(R.id.button_ok)
        textTitle.text = String.format(activity.getString(R.string.notifications_permission_coins_unlocked_dialog_title), Formatter.formatIntegerNumber(coins))
        btnOk.setText(R.string.notifications_permission_coins_unlocked_dialog_spend)
        // Uses the same flag-then-dismiss order as the bonus dialog, so a Spend click is not
        // followed by a dismissed report.
        dialog.findViewById<Button>(R.id.button_ok).setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            listener.onCoinsUnlockedDialogSpendClicked()
        }
        // Close leaves the flag false, which routes the dismissal to
        // onCoinsUnlockedDialogDismissed.
        dialog.findViewById<Button>(R.id.button_close).setOnClickListener {
            dialog.dismiss()
        }
    }

    interface CoinsUnlockedDialogListener {
        fun onCoinsUnlockedDialogSpendClicked()
        fun onCoinsUnlockedDialogDismissed()
    }
}
