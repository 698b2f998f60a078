/*
 * Fetches the user's orders and keeps the list from the last valid response in orders, which stays
 * null until the first response arrives.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.Order
import me.ralverex.ralverex.features.profile.model.dto.OrdersResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class Orders : RequestBase() {
    var orders: List<Order>? = null
        private set

    fun requestOrders() {
        startRequest {
            App.injector.webClient.requestOrders(object : RequestHandlerBaseResponse<OrdersResponse>(OrdersResponse::class.java, this) {
                override fun onReceiveValidResult(body: OrdersResponse) {
                    // This replaces the whole list, and it can become null if the body carries no
                    // orders.
                    orders = body.orders
                    stopRequest()
                }
            })
        }
    }
}
