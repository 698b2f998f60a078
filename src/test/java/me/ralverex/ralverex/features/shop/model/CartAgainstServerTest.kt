/*
 * Runs a guest cart through the test server: add two products, check the totals, remove one, then
 * register, save a delivery address and create an order. Every request is asynchronous, so each
 * step waits on its own isUpdating flag and, for cart changes, on the reload of the cart content
 * as well. The order is placed twice with the same card. The first attempt is declined because the
 * server does not take payments by default, and the second succeeds once paymentsSucceed is set.
 */
package me.ralverex.ralverex.features.shop.model

import java.math.BigDecimal
import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.profile.model.DeliveryAddressSaveRequest
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartAgainstServerTest {
    private val server = TestServer.use()
    private val cart get() = App.injector.cart
    /**
     * The cart content for checkout, which supplies the item count, the totals and the item
     * groups.
     */
    private val content get() = cart.cartContentForCheckout

    private fun add(productId: Long, modificationId: Long) {
        val request = CartItemAddRequest(cart, productId, modificationId, null, true, 0)
        request.requestCartItemAdd()
        // Waits for both the add request and the content reload it triggers, so data already holds
        // the new item.
        TestServer.await { !request.isUpdating && !content.isUpdating }
        assertNull(request.error)
    }

    @Test
    fun addTwoProductsReadTotalsRemoveOneAndOrder() {
        App.injector.config.requestConfig() // the cart's prices need the currency
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout()
        content.clearAndRequestCart()
        TestServer.await { !content.isUpdating }

        add(1001, 10011) // 19.99
        add(1002, 10021) // 7.50
        val both = content.data!!
        assertEquals(2, both.itemsCount)
        // 19.99 + 7.50 = 27.49.
        assertEquals(BigDecimal("27.49"), both.subtotalPrice) // paid; the price is before the discounts
        assertTrue(both.totalPrice >= both.subtotalPrice) // delivery is added on top

        // itemsGroups is keyed by product id; getValue throws if product 1002 has no group.
        val remove = cart.createCartItemRemoveRequest(both.itemsGroups.getValue(1002L))
        remove.requestItemRemove()
        TestServer.await { !remove.isUpdating && !content.isUpdating }
        // 27.49 - 7.50 = 19.99, the first product alone.
        assertEquals(BigDecimal("19.99"), content.data!!.subtotalPrice)

        val email = "cat${System.nanoTime()}@example.com"
        val profile = App.injector.profile
        profile.requestRegister(email, "secret-3", "Cat", "Ng", true)
        TestServer.await { !profile.isUpdating }
        // Requests the cart again after registration, before the address and order steps.
        content.requestCartContent()
        TestServer.await { !content.isUpdating }
        val save = DeliveryAddressSaveRequest(App.injector.deliveryAddress) // checkout comes after the delivery address
        save.requestDeliveryAddressSave(1, "5550100", "Cat", "Ng", "US", "New York", "350 5th Avenue", null, "10118", "NY", null, email)
        TestServer.await { !save.isUpdating }
        assertNull(save.error)

        val order = App.injector.checkout.orderCreateForCart
        val card = "pm_visa_4242_12_2040_t"
        order.requestOrderCreate(null, card, ProfileType.Store.US, null, false, null, false)
        TestServer.await { !order.isUpdating }
        // The declined payment arrives as the server's error code, not as a network error.
        assertEquals("card_declined", order.error?.baseResponseError?.code) // nothing is paid by default

        server.paymentsSucceed = true
        // Same card and same arguments as the first attempt; only the server's payment switch has
        // changed.
        order.requestOrderCreate(null, card, ProfileType.Store.US, null, false, null, false)
        TestServer.await { !order.isUpdating }
        assertNull(order.error)
        assertNotNull(order.order)
        assertTrue(server.received.any { it.startsWith("POST /api/v3/orders") })
    }
}
