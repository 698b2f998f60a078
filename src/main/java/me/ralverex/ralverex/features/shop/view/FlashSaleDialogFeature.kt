/*
 * Shows a flash-sale dialog at most once at a time and forwards its button taps. showDialog
 * inflates the layout through the activity, binds the annotated views with ButterKnife and picks
 * title, description and button texts from the activation flag. The dialog field doubles as the
 * "shown and bound" flag, so updateCounter touches views only while it is set. dismissDialog tears
 * both down, after which showDialog can build a fresh dialog.
 */
package me.ralverex.ralverex.features.shop.view

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.shop.presenter.FlashSaleFeature
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class FlashSaleDialogFeature(private val activity: ActivityInterface, private val feature: FlashSaleFeature) {

    /**
     * These views exist only between binding in showDialog and unbinding in dismissDialog.
     */
    @BindView(R.id.text_title) lateinit var textTitle: TextView
    @BindView(R.id.text_description) lateinit var textDescription: TextView
    @BindView(R.id.view_counter) lateinit var viewCounter: HomeDropsCounterView
    @BindView(R.id.button_proceed) lateinit var buttonProceed: Button

    private var dialog: Dialog? = null
    private var unbinder: Unbinder? = null

    fun showDialog(isFlashSaleActivated: Boolean, flashSaleTimerExpirationTime: DateYYYYMMDDTHHMMSS_SSSZ) {
        // A call while a dialog is already shown does nothing, even if the activation flag or
        // expiry time differs.
        if (dialog == null) {
            // dismissDialog is passed as the callback so it shares the one cleanup path with the
            // close button.
            dialog = activity.showDialogApp(R.layout.home_flash_sale_dialog) { dismissDialog() }
            // Binding must follow dialog creation, because the view fields read below are filled
            // here.
            unbinder = ButterKnife.bind(this, dialog!!)

            textTitle.setText(if (isFlashSaleActivated) R.string.home_flash_sale_dialog_activated_title else R.string.home_flash_sale_dialog_activate_title)
            textDescription.setText(if (isFlashSaleActivated) R.string.home_flash_sale_dialog_activated_description else R.string.home_flash_sale_dialog_activate_description)
            buttonProceed.setText(if (isFlashSaleActivated) R.string.home_flash_sale_dialog_go_shopping else R.string.home_flash_sale_dialog_activate)

            updateCounter(flashSaleTimerExpirationTime)
        }
    }

    fun updateCounter(flashSaleTimerExpirationTime: DateYYYYMMDDTHHMMSS_SSSZ) {
        // Guards against touching views after dismissDialog has unbound them.
        if (dialog != null) {
            viewCounter.update(flashSaleTimerExpirationTime)
        }
    }

    @OnClick(R.id.button_close) fun onCloseClicked() {
        dismissDialog()
    }

    @OnClick(R.id.button_proceed) fun onProceedClicked() {
        // The dialog is not dismissed here; closing it is left to the other paths.
        feature.onProceedClicked()
    }

    fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            // Unbinding releases the view references; the null check above makes repeated dismiss
            // calls harmless.
            unbinder!!.unbind()
            dialog = null
        }
    }

}
