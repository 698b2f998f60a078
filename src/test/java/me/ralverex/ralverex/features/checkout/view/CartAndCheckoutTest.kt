package me.ralverex.ralverex.features.checkout.view

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.dev.model.ABTestsSetSegment
import me.ralverex.ralverex.features.shop.model.CartItemAddRequest
import me.ralverex.ralverex.features.shop.view.CoffeeCardFragment
import me.ralverex.ralverex.features.shop.view.ProductFragment
import me.ralverex.ralverex.features.weekly_drop.view.DeliveryAddressFragment
import me.ralverex.ralverex.server.ShopState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** The cart tab of the store shell. */
@RunWith(RobolectricTestRunner::class)
class CartAndCheckoutTest {
    private val server = TestServer.use()
    private lateinit var user: ShopState.User
    private lateinit var shell: MainActivity

    @After
    fun quiet() = TestServer.quiet() // a drops answer late for the shell of one test started its timer in the next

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

    /** Cart "next", then the delivery address that the server holds. */
    private fun checkout() {
        tap(view(R.id.button_next))
        tap(inDialog(R.id.button_lose_discount)) // the premium discount on this order is offered first
        TestServer.await { top is DeliveryAddressFragment && view(R.id.button_next).isEnabled }
        tap(view(R.id.button_next))
        TestServer.await { top is CheckoutFragment && view(R.id.button_pay).isShown && "4242" in text(R.id.button_pay) }
    }

    @Test
    fun cartShowsTheServerCartCountsUpAndDownRemovesAllAndGoesOnToDelivery() {
        cart()
        assertEquals("1", (row("Wireless earbuds").findViewById<TextView>(R.id.text_count)).text.toString())
        tap(row("Wireless earbuds").findViewById(R.id.button_add))
        TestServer.await { serverCart() == listOf(1001L, 1002L, 1001L) && text(R.id.text_subtotal_price_bottom) == "$47.48" }
        tap(row("Wireless earbuds").findViewById(R.id.button_remove))
        TestServer.await { serverCart().size == 2 && text(R.id.text_subtotal_price_bottom) == "$27.49" }
        tap(row("Phone stand").findViewById(R.id.button_remove_all))
        TestServer.await { serverCart() == listOf(1001L) && text(R.id.text_subtotal_price_bottom) == "$19.99" && Shopper.texts(top.view!!).any { "$5" in it } } // premium's discount: the earbuds' delivery

        tap(view(R.id.button_next))
        assertTrue("$5" in (inDialog(R.id.text_title) as TextView).text) // the premium discount on this cart
        tap(inDialog(R.id.button_lose_discount))
        TestServer.await { top is DeliveryAddressFragment }
    }

    @Test
    fun checkoutShowsDeliveryAndSumsDiscountsBonusPointsLowerTheTotalAndPayingBySavedCardIsDeclined() {
        cart()
        synchronized(server.state) { user.bonusPoints = 5000 }
        checkout()
        assertTrue(Shopper.texts(top.view!!).containsAll(listOf("Wireless earbuds", "Phone stand")))
        assertTrue(!view(R.id.button_pay_with_google).isShown) // no Play services here
        val total = text(R.id.text_total_price)
        // the delivery of both merchants (4.99 + 2.99, shown whole); the discounts: the products' reductions (51.99 down to 27.49)
        assertEquals(listOf("$8", "-$24.50"), listOf(text(R.id.text_delivery_price), text(R.id.text_discounts_price)))
        tap(view(R.id.text_use_bonus_points))
        val points = Shopper.started(shell, BonusPointsActivity::class.java).get()
        TestServer.await { points.findViewById<View>(R.id.edit_bonus_points).isShown }
        Shopper.type(points, R.id.edit_bonus_points, "2000")
        TestServer.await { "$2.00" in points.findViewById<TextView>(R.id.text_bonus_points_save).text } // the live preview
        points.findViewById<View>(R.id.button_done).performClick()
        TestServer.await { points.isFinishing }
        Shopper.result(points, shell)
        TestServer.await { text(R.id.text_total_price) != total }
        assertEquals(total.drop(1).toBigDecimal() - "2.00".toBigDecimal(), text(R.id.text_total_price).drop(1).toBigDecimal())
        assertEquals("-$26.50", text(R.id.text_discounts_price)) // and the points' 2.00

        tap(view(R.id.button_pay))
        assertEquals("Your card was declined", (inDialog(R.id.text_message) as TextView).text.toString())
        assertTrue(user.orders.isEmpty())
        assertEquals(5000, user.bonusPoints)
        assertEquals(listOf(1001L, 1002L), serverCart())
    }

    @Test
    fun premiumTakenInTheCartJoinsTheCheckoutWithItsDiscountAndAPaidOrderCreatesTheSubscription() {
        cart()
        tap(view(R.id.button_next))
        tap(inDialog(R.id.button_get_discount)) // ticks the cart's premium box
        tap(view(R.id.button_next))
        TestServer.await { top is DeliveryAddressFragment && view(R.id.button_next).isEnabled }
        tap(view(R.id.button_next))
        TestServer.await { top is CheckoutFragment && view(R.id.button_pay).isShown && "4242" in text(R.id.button_pay) }
        // premium is a row of the order, and its discount takes off the delivery of both merchants (4.99 + 2.99)
        assertTrue(Shopper.texts(top.view!!).containsAll(listOf("Premium membership, first month", "Premium discount", "-$7.98")))
        assertEquals("$27.49", text(R.id.text_total_price))

        tap(view(R.id.button_pay))
        assertEquals("Your card was declined", (inDialog(R.id.text_message) as TextView).text.toString())
        assertTrue(user.orders.isEmpty() && user.subscriptions.isEmpty())
        server.paymentsSucceed = true
        tap(inDialog(R.id.text_try_again))
        TestServer.await { user.orders.size == 1 && !CartPresenter.isSubscriptionOnOrderSelected } // the app forgets the choice with the order
        assertEquals(listOf("premium_month_trial_3_days"), synchronized(server.state) { user.subscriptions.map { it.plan.key } })
    }

    @Test
    fun theSavedCardChosenByDefaultIsTheServersLastPaymentMethodNotTheNewestCard() {
        cart()
        synchronized(server.state) { server.state.addCard(user, "pm_mastercard_4444_11_2039", false) } // listed first
        checkout() // the pay button names the default card, ending in 4242
        assertTrue("4444" !in text(R.id.button_pay))
    }

    @Test
    fun theBarsBundleOfferShowsTheServerPricesAndBuyingGoesThroughTheDeliveryAddressToADeclinedCheckout() {
        user = Shopper.signIn()
        val segment = ABTestsSetSegment() // segments 3 and 5 get the bundle offer
        segment.requestSetAbSegment(3)
        TestServer.await { !segment.isUpdating }
        App.injector.weeklyDropProducts.clearAndNotify()
        App.injector.getBooleanPreference("isSpinAndWinDialogShown", false).set(true) // the home's own wheel dialog has shown
        shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.await { shell.viewSubscriptionBundle.isShown }
        tap(shell.viewSubscriptionBundle)
        TestServer.await { top is SubscriptionBundleFragment && text(R.id.text_bundle_price).isNotEmpty() && view(R.id.text_buy_bundle).isShown }
        assertEquals(listOf("$7.50", "$5.00"), listOf(text(R.id.text_product_price), text(R.id.text_bundle_price))) // the seed's phone stand, cable
        tap(view(R.id.text_buy_bundle)) // from the bar, buying asks for the delivery address first
        TestServer.await { top is DeliveryAddressFragment && view(R.id.button_next).isEnabled }
        tap(view(R.id.button_next))
        TestServer.await { top is CheckoutFragment && view(R.id.button_pay).isShown && "4242" in text(R.id.button_pay) }
        assertTrue("USB-C cable 2 m" in Shopper.texts(top.view!!))
        tap(view(R.id.button_pay))
        assertEquals("Your card was declined", (inDialog(R.id.text_message) as TextView).text.toString())
        assertTrue(user.orders.isEmpty() && user.subscriptions.isEmpty())
    }

    @Test
    fun aFullCoffeeCardGetsItsProductFreeWithoutPaymentAndShowsTheSuccessScreen() {
        ShadowChoreographer.setPaused(true) // frames as the clock moves: the coffee-card glow never ends
        user = Shopper.signIn(card = null)
        synchronized(server.state) { user.coffeePoints = 8 }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "coffee_card")))
        shell = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        TestServer.await { top is CoffeeCardFragment && "Coffee beans 250 g" in Shopper.texts(top.view!!) }
        tap(row("Coffee beans 250 g"))
        TestServer.await { top is ProductFragment && view(R.id.pager).isShown } // the opening, which takes no taps, has ended
        tap(view(R.id.view_coffee_card_button))
        TestServer.await { top is DeliveryAddressFragment && view(R.id.button_next).isEnabled }
        tap(view(R.id.button_next))
        TestServer.await { top is CheckoutFragment && view(R.id.button_pay).isShown && !top.presenter.isAnimatingScreenMove } // it slides in as the clock moves
        assertEquals(shell.getString(R.string.checkout_pay_free), text(R.id.button_pay))
        tap(view(R.id.button_pay))
        TestServer.await { top is CoffeeCardCheckoutSuccessFragment }
        assertEquals(listOf(1009L), user.orders.single().products.map { it.id })
        assertEquals(0, user.coffeePoints)
    }
}
