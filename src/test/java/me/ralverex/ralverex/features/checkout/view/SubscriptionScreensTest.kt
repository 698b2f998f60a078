/*
 * Covers the offer screens that follow an order. The paysDeclined helper opens a screen with the
 * Cart source, records its visible texts, joins and pays by the saved card, then asserts the
 * decline. Its caller checks the returned texts for plan wording or prices. The last test walks a
 * real cart order through MainActivity for AB segment 3. Payments succeed only for the order
 * itself. It then closes the annual offer and pays the bundle offer that follows, which declines.
 */
package me.ralverex.ralverex.features.checkout.view

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.dev.model.ABTestsSetSegment
import me.ralverex.ralverex.features.shop.model.CartItemAddRequest
import me.ralverex.ralverex.network.WebClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The subscription screens that open after an order: the server's plans, and paying by the saved card declines. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionScreensTest {
    /**
     * The test server handle. Its flag, state and request log are set and read by the tests.
     */
    private val server = TestServer.use()

    /**
     * Returns the screen's texts as they stood before the join click. The decline is asserted
     * here, so callers check only the wording and that no subscription was made.
     */
    private fun <T : Activity> paysDeclined(cls: Class<T>): List<String> {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("source", WebClient.OrderOrSubscriptionSource.Cart as Parcelable)
        val screen = Shopper.start(cls, intent).get()
        val join = screen.findViewById<View>(R.id.button_join_premium_club)
        TestServer.await { join.isShown }
        // Taken while the offer is shown, before joining switches the screen to paying.
        val texts = Shopper.texts(screen.window.decorView)
        join.performClick()
        val pay = screen.findViewById<TextView>(R.id.button_pay)
        TestServer.await { pay.isShown && "4242" in pay.text }
        pay.performClick()
        // The decline dialog is the latest one that is showing and holds text_message.
        TestServer.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.text_message) != null } == true }
        assertEquals("Your card was declined", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_message).text.toString())
        return texts
    }

    @Test
    fun trialScreenShowsTheServerPlansAndPayingDeclines() {
        val user = Shopper.signIn()
        val trial = paysDeclined(SubscriptionTrialActivity::class.java)
        // An exact match on whole texts. On failure the message lists all the texts found.
        assertTrue(trial.toString(), trial.containsAll(listOf("Premium membership, first month trial", "Accept offer")))
        assertTrue(user.subscriptions.isEmpty())
    }

    @Test
    fun annualScreenShowsTheServerPlansAndPayingDeclines() {
        val user = Shopper.signIn()
        // The texts are joined into one string, so the prices below match even inside longer
        // texts.
        val annual = paysDeclined(SubscriptionsAnnualActivity::class.java).joinToString()
        assertTrue(annual, listOf("6.67", "12.99").all { it in annual }) // a month of the annual plan, of the full one
        assertTrue(user.subscriptions.isEmpty())
    }

    @Test
    fun afterAPaidOrderOfSegment3ClosingTheAnnualOfferOpensTheBundleWhosePaymentBySavedCardDeclines() {
        val user = Shopper.signIn()
        val segment = ABTestsSetSegment() // segments 3 and 5 get the bundle offer and its plan
        segment.requestSetAbSegment(3)
        TestServer.await { !segment.isUpdating }
        // Puts product 1001 in the cart. The order check at the end looks for this id.
        val add = CartItemAddRequest(App.injector.cart, 1001, 10011, null, true, 0)
        add.requestCartItemAdd()
        TestServer.await { !add.isUpdating }
        App.injector.weeklyDropProducts.clearAndNotify()
        App.injector.getBooleanPreference("isSpinAndWinDialogShown", false).set(true) // the home's own wheel dialog has shown
        server.paymentsSucceed = true // the order's card charge goes through
        // Opens the main shell straight on the cart fragment, through the fragments extra and its
        // fragmentTag.
        val shell = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "cart")))).setup().get()
        // Waits until the top fragment of the current stack shows the view, then returns it. The
        // !! holds because the wait has just seen that view.
        fun top(id: Int): View {
            TestServer.await { shell.getTopFragmentOnCurrentStack()?.view?.findViewById<View>(id)?.isShown == true }
            return shell.getTopFragmentOnCurrentStack()!!.view!!.findViewById(id)
        }
        fun tap(view: View) { view.performClick(); TestServer.await { true } }
        tap(top(R.id.button_next)) // the cart
        // With ?. the click happens only if this dialog came up, and the chain does nothing when
        // it didn't.
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button_lose_discount)?.performClick() // no membership with this order
        tap(top(R.id.button_next)) // the delivery address
        TestServer.await { "4242" in (top(R.id.button_pay) as TextView).text }
        tap(top(R.id.button_pay)) // the checkout
        TestServer.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.button_lose_discount) != null } == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_lose_discount)) // its premium offer before paying
        // Waits until the server holds the order and the shell has started an activity for a
        // result, which Shopper.started then checks is the annual offer.
        TestServer.await { user.orders.isNotEmpty() && shadowOf(shell).peekNextStartedActivityForResult() != null }
        val annual = Shopper.started(shell, SubscriptionsAnnualActivity::class.java).get() // the annual offer after the order
        annual.findViewById<View>(R.id.button_close).performClick()
        TestServer.await { annual.isFinishing }
        Shopper.result(annual, shell)
        // Reset after the annual offer is closed, so that the bundle payment below declines.
        server.paymentsSucceed = false

        // Waits for both the bundle fragment and its loaded price, since the prices are read right
        // after.
        TestServer.await { shell.getTopFragmentOnCurrentStack() is SubscriptionBundleFragment && (top(R.id.text_bundle_price) as TextView).text.isNotEmpty() }
        assertEquals(listOf("$7.50", "$5.00"), listOf(R.id.text_product_price, R.id.text_bundle_price).map { (top(it) as TextView).text.toString() })
        tap(top(R.id.text_buy_bundle)) // after an order the bundle is paid here, with no address form
        val pay = top(R.id.button_pay) as TextView
        assertTrue(pay.text.toString(), "4242" in pay.text)
        tap(pay)
        TestServer.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.text_message) != null } == true }
        assertEquals("Your card was declined", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_message).text.toString())
        // Only the cart's order exists, holding product 1001, so the declined bundle made no
        // order.
        assertEquals(listOf(listOf(1001L)), user.orders.map { order -> order.products.map { it.id } }) // the cart's order alone
        assertTrue(user.subscriptions.isEmpty())
    }
}
