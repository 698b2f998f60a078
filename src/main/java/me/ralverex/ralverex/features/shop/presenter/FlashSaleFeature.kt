/*
 * Runs the flash-sale dialog on the store screen. It shows the dialog with the current activation
 * state and expiry time. On proceed it either closes the dialog or sends an activation request.
 * The request's listener is registered with the store presenter at construction: on success it
 * closes the dialog and plays confetti, on error it shows a toast, and while the request runs it
 * asks the presenter to refresh its progress indicator. Flash-sale state is read again from the
 * injected weekly-drop products on every call, and each read assumes the data and its flash sale
 * are non-null.
 */
package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.shop.model.FlashSaleActivateRequest
import me.ralverex.ralverex.features.shop.view.FlashSaleDialogFeature

class FlashSaleFeature(private val presenter: StorePresenter) {

    private val dialogFeature = FlashSaleDialogFeature(presenter.activity, this)

    private val flashSaleActivateRequest: FlashSaleActivateRequest = App.injector.getFlashSaleActivateRequest()
    private val flashSaleActivateRequestListener: RequestBase.Listener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            dialogFeature.dismissDialog()
            presenter.presenter.animateConfetti()
        }

        override fun onError(error: RequestError) {
            Toast.showErrorToast(error)
        }

        override fun updateProgress() {
            presenter.updateProgressVisibility()
        }
    }

    init {
        presenter.registerRequestListener(flashSaleActivateRequest, flashSaleActivateRequestListener)
    }

    fun isProgressVisible(): Boolean = flashSaleActivateRequest.isUpdating

    fun showDialog() {
        val isActivated = App.injector.getWeeklyDropProducts().data!!.flashSale!!.isActivated
        dialogFeature.showDialog(isActivated, App.injector.getWeeklyDropProducts().data!!.flashSale!!.expiredTime)
        App.injector.getAnalytics().flashSale24HoursDialogShown(App.injector.getWeeklyDropProducts().data!!.flashSale!!.isActivated)
    }

    fun onProceedClicked() {
        // When the sale is already activated, the button only closes the dialog. Otherwise it
        // starts activation and the dialog stays open until the success callback closes it.
        if (App.injector.getWeeklyDropProducts().data!!.flashSale!!.isActivated) {
            dialogFeature.dismissDialog()
            App.injector.getAnalytics().flashSale24HoursDialogGoShoppingClicked()
        } else {
            flashSaleActivateRequest.requestFlashSaleActivate()
            App.injector.getAnalytics().flashSale24HoursDialogActivateClicked()
        }
    }

    fun dismissDialog() {
        dialogFeature.dismissDialog()
    }

    fun updateCounter() {
        // Only the countdown is refreshed from the expiry time; the activation state shown in the
        // dialog is left as it was.
        val flashSale = App.injector.getWeeklyDropProducts().data!!.flashSale!!
        dialogFeature.updateCounter(flashSale.expiredTime)
    }
}
