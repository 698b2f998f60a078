/*
 * Builds and shows the app's notification-permission dialogs on top of an ActivityInterface. These
 * cover a permission prompt, a thanks dialog, a coins-unlocked dialog, and track-order and
 * spin-and-win variants. Every show method inflates a layout through showDialogApp, fills its
 * views from resources and the bonus amounts in App.injector.config, then routes button taps to
 * one of the listener interfaces declared at the end. Each call keeps its own dialogButtonClicked
 * flag, set before dismiss(), so the hook given to showDialogApp reports a Dismissed callback only
 * when no button handler ran first. The two enums choose which image, texts and callbacks a dialog
 * uses.
 */
package me.ralverex.ralverex.features.common.view

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.utils.Formatter

/**
 * Holds no fields, so all per-dialog state lives in locals captured by each call's lambdas, and
 * two open dialogs never share a flag.
 */
object NotificationsPermissionDialogFeature {

    /**
     * Shows the main permission prompt and, unlike the other show methods, returns the Dialog so
     * the caller can keep or dismiss it. The state picks the image, title and description,
     * canEnable picks the primary label and callback, and showsMaybeLater only changes the
     * secondary label.
     */
    fun showNotificationsPermissionDialog(
        activity: ActivityInterface,
        state: NotificationsPermissionDialogState,
        canEnable: Boolean,
        showsMaybeLater: Boolean,
        listener: NotificationPermissionDialogListener
    ): Dialog {
        // Captured by both click handlers and the dismissal hook; it stays false until a button is
        // tapped, so any other close is reported as a dismissal.
        var dialogButtonClicked = false
        // The trailing lambda is the dismissal hook; it reads the flag at the moment it runs,
        // which is why both click handlers set the flag before calling dismiss().
        val dialog = activity.showDialogApp(R.layout.notifications_permission_dialog) {
            if (!dialogButtonClicked) {
                listener.onNotificationPermissionsDialogDismissed()
            }
        }

        val logoImage: ImageView = dialog.findViewById(R.id.image_logo)
        val titleText: TextView = dialog.findViewById(R.id.text_title)
        val descriptionText: TextView = dialog.findViewById(R.id.text_description)
        // Both buttons are typed as TextView because only setText and click listeners are used, so
        // the layout may declare them as Button or as a plain TextView.
        val enableButton: TextView = dialog.findViewById(R.id.button_enable)
        val cancelButton: TextView = dialog.findViewById(R.id.button_cancel)

        // Each when over the state enum is exhaustive with no else branch, so a new state will not
        // compile until every when in this method handles it.
        logoImage.setImageResource(
            when (state) {
                NotificationsPermissionDialogState.CatchFreeDrops ->
                    R.drawable.notifications_permission_dialog

                NotificationsPermissionDialogState.EnableNotifications,
                NotificationsPermissionDialogState.YouMissing5 ->
                    R.drawable.notifications_permission_dialog_with_bonuses
            }
        )

        // The two bonus states format the configured USD bonus without a fraction into their title
        // strings, while CatchFreeDrops uses a fixed string with no bonus amount.
        val title = when (state) {
            NotificationsPermissionDialogState.CatchFreeDrops ->
                activity.getString(R.string.notifications_permission_dialog_catch_free_drops)

            NotificationsPermissionDialogState.EnableNotifications ->
                String.format(
                    activity.getString(R.string.notifications_permission_dialog_enable_notifications),
                    Formatter.formatPriceWithoutFraction(
                        App.injector.config.bonusPoints.bonusPointsForNotificationsPermissionInUsd,
                        Currency.USD
                    )
                )

            NotificationsPermissionDialogState.YouMissing5 ->
                String.format(
                    activity.getString(R.string.notifications_permission_dialog_you_missing),
                    Formatter.formatPriceWithoutFraction(
                        App.injector.config.bonusPoints.bonusPointsForNotificationsPermissionInUsd,
                        Currency.USD
                    )
                )
        }

        titleText.text = title

        // The title shows the bonus as a USD price, but the description shows it as a point count
        // through formatIntegerNumber, which reads a different config field.
        val description = when (state) {
            NotificationsPermissionDialogState.CatchFreeDrops ->
                activity.getString(R.string.notifications_permission_dialog_catch_free_drops_description)

            NotificationsPermissionDialogState.EnableNotifications ->
                String.format(
                    activity.getString(R.string.notifications_permission_dialog_enable_notifications_description),
                    Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForNotificationsPermission)
                )

            NotificationsPermissionDialogState.YouMissing5 ->
                String.format(
                    activity.getString(R.string.notifications_permission_dialog_you_missing_description),
                    Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForNotificationsPermission)
                )
        }

        descriptionText.text = description

        // The same canEnable value picks the callback in the click handler below, so the label and
        // the action stay matched. For example, canEnable = false shows the go-to-settings label,
        // and a tap then calls onNotificationPermissionsDialogGoToSettingsClicked.
        enableButton.setText(
            if (canEnable) {
                R.string.notifications_permission_dialog_button_enable_notifications
            }
            else {
                R.string.notifications_permission_dialog_button_go_to_settings
            }
        )

        // This flag affects only the text. Both the maybe-later and lose-money labels lead to the
        // same onNotificationPermissionsDialogCancelClicked callback.
        cancelButton.setText(
            if (showsMaybeLater) {
                R.string.notifications_permission_dialog_button_maybe_later
            }
            else {
                R.string.notifications_permission_dialog_button_lose_money
            }
        )

        // Setting the flag before dismiss() means the dismissal hook sees true and skips
        // onNotificationPermissionsDialogDismissed, so a tap yields exactly one listener callback
        // from this dialog.
        enableButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            if (canEnable) {
                listener.onNotificationPermissionsDialogEnableClicked()
            }
            else {
                listener.onNotificationPermissionsDialogGoToSettingsClicked()
            }
        }
        cancelButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            listener.onNotificationPermissionsDialogCancelClicked()
        }

        return dialog
    }

    /**
     * Shows the thanks dialog after notifications are enabled. The state picks the description,
     * the OK label and the OK callback, and the title keeps whatever the layout defines.
     */
    fun showThanksForEnablingNotificationsDialog(
        activity: ActivityInterface,
        state: ThanksForEnablingNotificationsDialogState,
        listener: ThanksForEnablingNotificationsDialogListener
    ) {
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.notifications_permission_thanks_dialog) {
            if (!dialogButtonClicked) {
                listener.onThanksForEnablingNotificationsDialogDismissed()
            }
        }
        val descriptionText: TextView = dialog.findViewById(R.id.text_description)
        val okButton: Button = dialog.findViewById(R.id.button_ok)

        // Whatever resource the state selects, the single format argument is the configured bonus
        // point count, formatted as an integer.
        val description = String.format(
            activity.getString(
                when (state) {
                    ThanksForEnablingNotificationsDialogState.Register -> R.string.notifications_permission_thanks_dialog_register_description
                    ThanksForEnablingNotificationsDialogState.Spend -> R.string.notifications_permission_thanks_dialog_spend_description
                    ThanksForEnablingNotificationsDialogState.KeepShopping -> R.string.notifications_permission_thanks_dialog_spend_description
                }
            ),
            Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForNotificationsPermission)
        )
        descriptionText.text = description

        okButton.setText(
            when (state) {
                ThanksForEnablingNotificationsDialogState.Register -> R.string.notifications_permission_thanks_dialog_register
                ThanksForEnablingNotificationsDialogState.Spend -> R.string.notifications_permission_thanks_dialog_spend
                ThanksForEnablingNotificationsDialogState.KeepShopping -> R.string.notifications_permission_thanks_dialog_keep_shopping
            }
        )

        // Each state maps to its own listener method, and the flag is set first so the dismissal
        // hook stays silent.
        okButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            when (state) {
                ThanksForEnablingNotificationsDialogState.Register -> listener.onThanksForEnablingNotificationsDialogRegisterClicked()
                ThanksForEnablingNotificationsDialogState.Spend -> listener.onThanksForEnablingNotificationsDialogSpendClicked()
                ThanksForEnablingNotificationsDialogState.KeepShopping -> listener.onThanksForEnablingNotificationsDialogKeepShoppingClicked()
            }
        }

        // The close button leaves dialogButtonClicked false, so closing this way reaches the hook
        // and calls onThanksForEnablingNotificationsDialogDismissed rather than any button
        // callback.
        dialog.findViewById<View>(R.id.button_close).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Shows the coins-unlocked dialog. The spend flag picks both the OK label and which listener
     * method a tap calls, the same way canEnable does in the permission prompt.
     */
    fun showCoinsUnlockedDialog(
        activity: ActivityInterface,
        spend: Boolean,
        listener: CoinsUnlockedDialogListener
    ) {
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.notifications_permission_coins_unlocked_dialog) {
            if (!dialogButtonClicked) {
                listener.onCoinsUnlockedDialogDismissed()
            }
        }
        val titleText: TextView = dialog.findViewById(R.id.text_title)
        val okButton: Button = dialog.findViewById(R.id.button_ok)

        // The title embeds the configured bonus point count. This is the only text set from code
        // here, besides the OK label.
        val title = String.format(
            activity.getString(R.string.notifications_permission_coins_unlocked_dialog_title),
            Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForNotificationsPermission)
        )
        titleText.text = title

        okButton.setText(
            if (spend) {
                R.string.notifications_permission_coins_unlocked_dialog_spend
            } else {
                R.string.notifications_permission_coins_unlocked_dialog_keep_shopping
            }
        )

        okButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            if (spend) {
                listener.onCoinsUnlockedDialogSpendClicked()
            } else {
                listener.onCoinsUnlockedDialogKeepShoppingClicked()
            }
        }

        // The close button does not set the flag, so closing this way ends in
        // onCoinsUnlockedDialogDismissed through the hook.
        dialog.findViewById<View>(R.id.button_close).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Reuses the permission prompt's layout and its listener type for order tracking, with a fixed
     * delivery image and title. isAllowed drives all three texts and the primary callback, and no
     * bonus amount is shown.
     */
    fun showNotificationsPermissionTrackOrderDialog(
        activity: ActivityInterface,
        isAllowed: Boolean,
        listener: NotificationPermissionDialogListener
    ) {
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.notifications_permission_dialog) {
            if (!dialogButtonClicked) {
                listener.onNotificationPermissionsDialogDismissed()
            }
        }

        val logoImage: ImageView = dialog.findViewById(R.id.image_logo)
        val titleText: TextView = dialog.findViewById(R.id.text_title)
        val descriptionText: TextView = dialog.findViewById(R.id.text_description)
        val enableButton: TextView = dialog.findViewById(R.id.button_enable)
        val cancelButton: TextView = dialog.findViewById(R.id.button_cancel)

        logoImage.setImageResource(R.drawable.notifications_permission_delivery_dialog)

        titleText.setText(R.string.notifications_permission_track_order_dialog_title)

        descriptionText.setText(
            if (isAllowed) {
                R.string.notifications_permission_track_order_dialog_description_allow
            } else {
                R.string.notifications_permission_track_order_dialog_description_enable
            }
        )

        // With isAllowed = true the primary button is labelled allow and calls
        // onNotificationPermissionsDialogEnableClicked. With false it is labelled enable and calls
        // onNotificationPermissionsDialogGoToSettingsClicked.
        enableButton.setText(
            if (isAllowed) {
                R.string.notifications_permission_track_order_dialog_allow
            } else {
                R.string.notifications_permission_track_order_dialog_enable
            }
        )

        cancelButton.setText(
            if (isAllowed) {
                R.string.notifications_permission_track_order_dialog_not_allow
            } else {
                R.string.notifications_permission_track_order_dialog_not_enable
            }
        )

        enableButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            if (isAllowed) {
                listener.onNotificationPermissionsDialogEnableClicked()
            }
            else {
                listener.onNotificationPermissionsDialogGoToSettingsClicked()
            }
        }
        // The decline button always reports Cancel, whatever isAllowed is; only its label differs.
        cancelButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            listener.onNotificationPermissionsDialogCancelClicked()
        }
    }

    /**
     * Reuses the thanks layout for order tracking, with its own listener interface. isRegister
     * picks the description, the OK label and the OK callback.
     */
    fun showTrackOrderThanksForEnablingNotificationsDialog(
        activity: ActivityInterface,
        isRegister: Boolean,
        listener: TrackOrderThanksForEnablingNotificationsDialogListener
    ) {
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.notifications_permission_thanks_dialog) {
            if (!dialogButtonClicked) {
                listener.onTrackOrderThanksForEnablingNotificationsDialogDismissed()
            }
        }
        val titleText: TextView = dialog.findViewById(R.id.text_title)
        val descriptionText: TextView = dialog.findViewById(R.id.text_description)
        val okButton: Button = dialog.findViewById(R.id.button_ok)

        // Unlike showThanksForEnablingNotificationsDialog, this method overwrites the layout's
        // title with a track-order title.
        titleText.setText(R.string.notifications_permission_track_order_thanks_dialog_title)

        // The format argument is the bonus point count whichever of the two description strings
        // isRegister selects.
        val description = String.format(
            activity.getString(
                if (isRegister) {
                    R.string.notifications_permission_track_order_thanks_dialog_register_description
                } else {
                    R.string.notifications_permission_track_order_thanks_dialog_ok_description
                }
            ),
            Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForNotificationsPermission)
        )
        descriptionText.text = description

        okButton.setText(
            if (isRegister) {
                R.string.notifications_permission_track_order_thanks_dialog_register
            } else {
                R.string.notifications_permission_track_order_thanks_dialog_ok
            }
        )

        okButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            if (isRegister) {
                listener.onTrackOrderThanksForEnablingNotificationsDialogRegisterClicked()
            } else {
                listener.onTrackOrderThanksForEnablingNotificationsDialogOkClicked()
            }
        }

        // As in the other thanks dialogs, closing through this button leaves the flag false and
        // ends in the listener's Dismissed callback.
        dialog.findViewById<View>(R.id.button_close).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Shows the spin-and-win version of the permission prompt. It borrows the catch-free-drops
     * description, always uses the maybe-later label, and lets canEnable choose between the enable
     * and go-to-settings paths exactly as the main prompt does.
     */
    fun showSpinAndWinReceiveUpdatesDialog(
        activity: ActivityInterface,
        canEnable: Boolean,
        listener: NotificationPermissionDialogListener
    ) {
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.notifications_permission_dialog) {
            if (!dialogButtonClicked) {
                listener.onNotificationPermissionsDialogDismissed()
            }
        }

        val logoImage: ImageView = dialog.findViewById(R.id.image_logo)
        val titleText: TextView = dialog.findViewById(R.id.text_title)
        val descriptionText: TextView = dialog.findViewById(R.id.text_description)
        val enableButton: TextView = dialog.findViewById(R.id.button_enable)
        val cancelButton: TextView = dialog.findViewById(R.id.button_cancel)

        logoImage.setImageResource(R.drawable.notifications_permission_delivery_dialog)

        titleText.setText(R.string.notifications_permission_spin_and_win_dialog_title)

        descriptionText.setText(R.string.notifications_permission_dialog_catch_free_drops_description)

        enableButton.setText(
            if (canEnable) {
                R.string.notifications_permission_dialog_button_enable_notifications
            }
            else {
                R.string.notifications_permission_dialog_button_go_to_settings
            }
        )

        cancelButton.setText(R.string.notifications_permission_dialog_button_maybe_later)

        enableButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            if (canEnable) {
                listener.onNotificationPermissionsDialogEnableClicked()
            }
            else {
                listener.onNotificationPermissionsDialogGoToSettingsClicked()
            }
        }
        cancelButton.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            listener.onNotificationPermissionsDialogCancelClicked()
        }
    }

    /**
     * Selects the image, title and description of the main prompt. EnableNotifications and
     * YouMissing5 share the bonus image and differ only in their texts.
     */
    enum class NotificationsPermissionDialogState {
        CatchFreeDrops,
        EnableNotifications,
        YouMissing5
    }

    /**
     * Selects the description, OK label and OK callback of the thanks dialog.
     */
    enum class ThanksForEnablingNotificationsDialogState {
        Spend,
        Register,
        KeepShopping
    }

    /**
     * Shared by the main, track-order and spin-and-win prompts. Which of the first two methods
     * fires is fixed when the dialog is shown, by canEnable or isAllowed. Cancel covers the second
     * button, and Dismissed covers every close without a button tap.
     */
    interface NotificationPermissionDialogListener {
        fun onNotificationPermissionsDialogEnableClicked()
        fun onNotificationPermissionsDialogGoToSettingsClicked()
        fun onNotificationPermissionsDialogCancelClicked()
        fun onNotificationPermissionsDialogDismissed()
    }

    /**
     * Gets exactly one of the three click methods for a tap, matching the state passed at show
     * time, or Dismissed for any other close, including the close button.
     */
    interface ThanksForEnablingNotificationsDialogListener {
        fun onThanksForEnablingNotificationsDialogSpendClicked()
        fun onThanksForEnablingNotificationsDialogRegisterClicked()
        fun onThanksForEnablingNotificationsDialogKeepShoppingClicked()
        fun onThanksForEnablingNotificationsDialogDismissed()
    }

    /**
     * Spend or KeepShopping fires on OK depending on the spend argument. Dismissed covers the
     * close button and any other close.
     */
    interface CoinsUnlockedDialogListener {
        fun onCoinsUnlockedDialogSpendClicked()
        fun onCoinsUnlockedDialogKeepShoppingClicked()
        fun onCoinsUnlockedDialogDismissed()
    }

    /**
     * Register or Ok fires on OK depending on isRegister. Dismissed covers the close button and
     * any other close.
     */
    interface TrackOrderThanksForEnablingNotificationsDialogListener {
        fun onTrackOrderThanksForEnablingNotificationsDialogRegisterClicked()
        fun onTrackOrderThanksForEnablingNotificationsDialogOkClicked()
        fun onTrackOrderThanksForEnablingNotificationsDialogDismissed()
    }
}
