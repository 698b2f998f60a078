/*
 * Drives the bonus points screen. On view creation it takes the host activity, restores or creates
 * the BonusPointsInfos model under its class name, and registers a listener on it. It then starts
 * the request and draws any items the model already holds. Listener callbacks redraw the list,
 * show an error snackbar with a retry that re-sends the request, and refresh progress. A clicked
 * order opens a bottom sheet.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.os.Bundle
import android.view.View
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.profile.model.BonusPointsInfos
import me.ralverex.ralverex.features.profile.model.dto.Order
import me.ralverex.ralverex.features.profile.view.BonusPointsInfoActivity

class BonusPointsInfoPresenter : BasePresenter(), BonusPointsInfoPresenterInterface {

    private lateinit var info: BonusPointsInfos
    private lateinit var activity: BonusPointsInfoActivity
    private lateinit var orderBottomSheetFeature: OrderBottomSheetFeature

    override fun onViewCreationStarted(savedState: Bundle?) {
        super.onViewCreationStarted(savedState)

        activity = getActivity() as BonusPointsInfoActivity
        info = restoreOrCreateViewModel(BonusPointsInfos::class.java.name, Creator { BonusPointsInfos() }) as BonusPointsInfos
        registerRequestListener(info, ordersListener)
    }

    override fun onViewCreationFinished(savedState: Bundle?) {
        super.onViewCreationFinished(savedState)
        orderBottomSheetFeature = OrderBottomSheetFeature(this)
        info.requestBonusPointsInfo()
        // If items is still null nothing is drawn here; the listener's onStateUpdated redraws
        // later.
        updateView()
    }

    override fun isContentVisible(): Boolean {
        // Content counts as visible once any response has stored a list, even an empty one.
        return info.items != null
    }

    private fun updateView() {
        if (isContentVisible()) {
            // For example, zero entries gives isEmpty true and shows the empty-state view, while
            // three entries gives false.
            val isEmpty = if (info.items != null) info.items!!.isEmpty() else false
            activity.setBonusesIsEmptyVisibility(isEmpty)
            activity.updateItems(info.items)
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()
        // The initial progress shows only while nothing has loaded yet. Once items is set, later
        // refreshes leave it hidden even while info.isUpdating is true.
        setInitialProgressVisibility(if (info.items == null) info.isUpdating else false)
    }

    override fun onOrderClicked(order: Order) {
        orderBottomSheetFeature.showOrderBottomSheet(order)
    }

    private val ordersListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updateView()
        }

        override fun onError(error: RequestError) {
            // The retry re-sends the request on the same model, so its result reaches this
            // listener again.
            activity.showErrorSnackBarWithRetryOnNetworkError(error, View.OnClickListener { info.requestBonusPointsInfo() })
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }
}
