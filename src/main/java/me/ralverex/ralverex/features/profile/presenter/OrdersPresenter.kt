/*
 * Shows the user's orders. The Orders model is restored or created and its listener registered
 * while the view is being created; the orders are then requested and the view refreshed once
 * creation finishes. Each state update redraws the empty-state flag and the list, and an error
 * offers a retry of the same request. A Timer started in onStart and cancelled in onStop drives
 * refreshes of the activity. Tapping an order opens it through OrderBottomSheetFeature, which
 * exists only after creation finishes.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.os.Bundle
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.profile.model.Orders
import me.ralverex.ralverex.features.profile.model.dto.Order
import me.ralverex.ralverex.features.profile.view.OrdersActivity
import me.ralverex.ralverex.utils.Timer

class OrdersPresenter : BasePresenter(), OrdersPresenterInterface {
    private lateinit var activity: OrdersActivity
    private lateinit var orders: Orders
    private lateinit var orderBottomSheetFeature: OrderBottomSheetFeature

    /**
     * Non-null only between onStart and onStop.
     */
    private var timer: Timer? = null

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as OrdersActivity

        orders = restoreOrCreateViewModel(Orders::class.java.name) { Orders() } as Orders
        registerRequestListener(orders, ordersListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        orderBottomSheetFeature = OrderBottomSheetFeature(this)

        orders.requestOrders()
        updateView()
    }

    override fun isContentVisible(): Boolean = orders.orders != null

    override fun onStart() {
        super.onStart()

        updateTimer()
    }

    override fun onStop() {
        super.onStop()

        cancelTimer()
    }

    // Refreshes the order list once a minute while the screen is started
    private fun updateTimer() {
        // A new Timer is created only when none exists, but the activity is refreshed on every
        // call.
        if (timer ==  null) {
            timer = Timer().also { timer ->
                timer.schedule({ updateTimer() }, 60000L)
            }
        }

        activity.updateOrders()
    }

    private fun cancelTimer() {
        if (timer != null) {
            // Cleared after cancelling so that the next onStart builds a fresh Timer.
            timer!!.cancel()
            timer = null
        }
    }

    private fun updateView() {
        if (isContentVisible()) {
            // An empty list shows the empty state. A null list never reaches here, because
            // isContentVisible requires a non-null list.
            activity.setOrdersIsEmptyVisibility(orders.orders?.isEmpty() ?: false)
            activity.updateOrders(orders.orders!!)
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()
        // Only the first load shows the initial progress; later refreshes keep the existing list
        // on screen.
        setInitialProgressVisibility(orders.orders == null && orders.isUpdating)
    }

    private val ordersListener by lazy {
        object : RequestBase.Listener {
            override fun onStateUpdated() = updateView()
            override fun onError(requestError: RequestError) = activity.showErrorSnackBarWithRetryOnNetworkError(requestError) { orders.requestOrders() }
            override fun updateProgress() = updateContentAndProgressVisibility()
        }
    }

    override fun onOrderClicked(order: Order) {
        orderBottomSheetFeature.showOrderBottomSheet(order)
    }
}
