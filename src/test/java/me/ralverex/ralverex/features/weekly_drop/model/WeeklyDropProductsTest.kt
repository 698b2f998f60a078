/*
 * Checks which product WeeklyDropProducts selects after a reload. Each test sets currentProduct by
 * hand, reloads from the test server and reads the id that load() returns.
 */
package me.ralverex.ralverex.features.weekly_drop.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeeklyDropProductsTest {
    private val server = TestServer.use()
    private val drops get() = App.injector.weeklyDropProducts

    @Before
    fun config() {
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        // Clearing the data means an earlier test's drops cannot satisfy load()'s wait before the
        // new answer arrives.
        drops.clearAndNotify()
    }

    private fun load(): Long {
        drops.requestWeeklyDropProducts()
        // The wait needs both conditions. Data alone may still be the previous answer while a
        // request is in flight.
        TestServer.await { !drops.isUpdating && drops.data != null }
        return drops.currentProduct!!.id
    }

    @Test
    fun theSelectionStaysWhileItsDropIsOfferedElseTheFirstCurrentProductIsSelected() {
        load()
        val products = drops.data!!.products
        drops.currentProduct = products.currentProduct[1]
        // The second current product is still on offer, so the selection survives the reload as
        // 1006.
        assertEquals(1006L, load())
        drops.currentProduct = products.weeklyProduct0 // the special product
        assertEquals(1010L, load())
        drops.currentProduct = products.previousProducts!![0][0] // a past drop's product is over
        assertEquals(1005L, load())
    }
}
