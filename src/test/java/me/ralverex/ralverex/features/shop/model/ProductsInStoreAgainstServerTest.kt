/*
 * Checks the paging of ProductsInStore against the test server, using products added to the
 * kitchen category and removed after the test. The first page holds 50 products. When a new
 * product lands inside a page already shown, the next request starts again from the first page
 * with a new sync value instead of appending a shifted page. Once the last page has loaded, asking
 * for more sends no request.
 */
package me.ralverex.ralverex.features.shop.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.server.ShopState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductsInStoreAgainstServerTest {
    private val server = TestServer.use()
    /**
     * The ids this test adds, so removeAdded can delete them and later tests see the seeded
     * catalogue.
     */
    private val added = mutableListOf<Long>()

    /** A product of the kitchen category (31) on the server, as its catalogue grows. */
    private fun addKitchenProduct(id: Long) {
        // The modification id is the product id times ten, so product 5001 gets modification
        // 50010.
        server.state.products[id] = ShopState.Product(mapOf("id" to id, "name" to "Kitchen item $id", "description" to "", "merchant_id" to 1,
            "category_ids" to listOf(31), "price" to "3.00", "modifications" to listOf(mapOf("id" to id * 10, "name" to "One"))))
        added.add(id)
    }

    @After
    fun removeAdded() = added.forEach { server.state.products.remove(it) }

    private fun loaded(products: ProductsInStore) = TestServer.await { !products.isUpdating }

    @Test
    fun pagesLoadUntilTheLastAndARepeatedProductRestartsFromTheFirstPage() {
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        (1..60L).forEach { addKitchenProduct(5000 + it) } // 63 in the kitchen: 50 + 13
        val products = ProductsInStore(0)
        products.startIfRequired(31)
        loaded(products)
        assertEquals(0, products.currentPage)
        assertEquals(50, products.products!!.size)
        val sync = products.sync

        // a new product within the first page moves the second one back by one: its first product was shown already
        addKitchenProduct(4000)
        products.requestNextPageIfPossible()
        loaded(products)
        assertNull(products.error)
        assertEquals(0, products.currentPage) // started again from the first page
        // A new sync value marks the restart.
        assertTrue(products.sync != sync)
        assertTrue(products.products!!.any { it.id == 4000L })

        products.requestNextPageIfPossible()
        loaded(products)
        assertEquals(1, products.currentPage)
        // 63 + 1 = 64 products: the restarted first page of 50 plus a second page of 14, with no
        // id repeated.
        assertEquals(64, products.products!!.size)
        assertEquals(64, products.products!!.map { it.id }.toSet().size)
        // Counts the category requests before the extra call, so one more request would change the
        // count.
        val requests = server.received.count { it.startsWith("GET /api/v3/categories/31/products") }
        products.requestNextPageIfPossible() // that was the last page
        assertEquals(requests, server.received.count { it.startsWith("GET /api/v3/categories/31/products") })
    }
}
