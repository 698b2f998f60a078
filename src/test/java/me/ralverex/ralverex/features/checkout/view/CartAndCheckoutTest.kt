package me.ralverex.ralverex.features.checkout.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.shop.model.CartItemAddRequest
import me.ralverex.ralverex.features.weekly_drop.view.DeliveryAddressFragment
import me.ralverex.ralverex.server.ShopState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The cart tab of the store shell. */
@RunWith(RobolectricTestRunner::class)
class CartAndCheckoutTest {
    private val server = TestServer.use()
    private lateinit var user: ShopState.User
    private lateinit var shell: MainActivity

    private val top get() = shell.getTopFragmentOnCurrentStack()
    private fun view(id: Int): View = top.view!!.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun tap(view: View) {
        view.performClick()
        TestServer.await { true } // the click debounce lets the next tap through
    }
    private fun serverCart() = synchronized(server.state) { user.bag.cart.map { it.product.id } }

    /** The row of the product of that name in the cart's list, scrolled to. */
    private fun row(name: String): View {
        val list = view(R.id.list) as RecyclerView
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            TestServer.await { true }
            list.findViewHolderForAdapterPosition(position)?.itemView?.takeIf { Shopper.texts(it).contains(name) }?.let { return it }
        }
        error("no row of $name")
    }

    /** Taps a button of the dialog that shows. */
    private fun inDialog(id: Int): View {
        TestServer.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog().findViewById(id)
    }

    /** A shopper whose server cart holds earbuds (19.99) and a phone stand (7.50), on the shell's cart tab. */
    private fun cart() {
        user = Shopper.signIn()
        for ((product, modification) in listOf(1001L to 10011L, 1002L to 10021L)) {
            val add = CartItemAddRequest(App.injector.cart, product, modification, null, true, 0)
            add.requestCartItemAdd()
            TestServer.await { !add.isUpdating }
        }
        shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(shell.findViewById(R.id.view_cart))
        TestServer.await { top is CartFragment && text(R.id.text_subtotal_price_bottom) == "$27.49" }
    }

    @Test
    fun cartShowsTheServerCartCountsUpAndDownRemovesAllAndGoesOnToDelivery() {
        cart()
        assertEquals("1", (row("Wireless earbuds").findViewById<TextView>(R.id.text_count)).text.toString())
        tap(row("Wireless earbuds").findViewById(R.id.button_add))
        TestServer.await { serverCart() == listOf(1001L, 1002L, 1001L) }
        assertEquals("$47.48", text(R.id.text_subtotal_price_bottom))
        tap(row("Wireless earbuds").findViewById(R.id.button_remove))
        TestServer.await { serverCart().size == 2 }
        assertEquals("$27.49", text(R.id.text_subtotal_price_bottom))
        tap(row("Phone stand").findViewById(R.id.button_remove_all))
        TestServer.await { serverCart() == listOf(1001L) }
        assertEquals("$19.99", text(R.id.text_subtotal_price_bottom))

        tap(view(R.id.button_next))
        assertTrue("$8" in (inDialog(R.id.text_title) as TextView).text) // the premium discount on this cart
        tap(inDialog(R.id.button_lose_discount))
        TestServer.await { top is DeliveryAddressFragment }
    }
}
