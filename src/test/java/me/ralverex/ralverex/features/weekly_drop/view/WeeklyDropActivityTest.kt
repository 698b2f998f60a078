/*
 * Drives WeeklyDropActivity, and SplashActivity for deeplinks, under Robolectric against
 * TestServer. Each test starts from a loaded config, a signed-out user and cleared drops. Helpers
 * find views by resource name, searching a showing dialog first and then the activity.
 * TestServer.await waits for each asynchronous server answer. The tests cover the drops list,
 * fake-drops and clear-task links, a checkout stack passed in the fragments extra, the two-spin
 * wheel and Buy 2 items paid checkout, declined-then-paid charges, the server's spin timers and a
 * sign-in while the list shows. Every controller built is collected and destroyed after the test.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.Shopper
import me.ralverex.ralverex.features.checkout.view.SubscriptionTrialActivity
import me.ralverex.ralverex.features.common.view.FlexibleTextView
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.features.spin_and_win.view.Buy2ItemsFragment
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinCheckoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WeeklyDropActivityTest {
    private val server = TestServer.use()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun config() {
        App.injector.config.requestConfig() // as the splash does: the config sets the currency
        TestServer.await { !App.injector.config.isUpdating }
        // Signs out whatever account an earlier test left behind. Tests that need a user sign in
        // with Shopper after this setup.
        App.injector.models.logout()
        // Cleared drops make drops() and the other waits depend on a fresh server answer.
        App.injector.weeklyDropProducts.clearAndNotify()
    }

    /**
     * A view that is not VISIBLE hides its whole subtree, so only what a user could see is
     * searched.
     */
    private fun views(root: View): List<View> = if (root.visibility != View.VISIBLE) emptyList()
        else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Returns null once the latest dialog is dismissed, so texts() and view() fall back to the
     * activity alone.
     */
    private fun dialogRoot() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    /**
     * Reads the dialog's views before the activity's. When a view is not a TextView, its text is
     * taken from FlexibleTextView instead.
     */
    private fun texts(activity: Activity) = (listOfNotNull(dialogRoot()) + activity.window.decorView).flatMap { views(it) }
        .mapNotNull { (it as? TextView)?.text?.toString() ?: (it as? FlexibleTextView)?.text?.toString() }

    /**
     * Looks up the id by name at runtime. An unknown name resolves to 0, which no laid-out view
     * carries, so the lookup ends in the AssertionError listing what is on screen. index counts
     * matches in dialog-first, depth-first order, so textCartAdd at index 1 is the second
     * product's button.
     */
    private fun view(activity: Activity, name: String, index: Int = 0): View {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        return (listOfNotNull(dialogRoot()) + activity.window.decorView).flatMap { views(it) }.filter { it.id == id }
            .getOrNull(index) ?: throw AssertionError("no $name on screen: ${texts(activity)}")
    }

    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        // Resets the server's clock shift so the next test starts unshifted.
        server.timeShiftMillis = 0
        controllers.forEach { it.pause().stop().destroy() } // its listeners go with it
    }

    /**
     * Takes the last visible fragment in the support manager's list as the one on screen. last
     * throws when no fragment is visible.
     */
    private fun top(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments.last { it.isVisible }

    /** The drops screen as the splash opens it, once the server's drops are on it. */
    private fun drops(): WeeklyDropActivity {
        // The product name comes from the server's drops, so its appearance means the data is
        // bound to the list.
        val activity = Robolectric.buildActivity(WeeklyDropActivity::class.java, Intent(app, WeeklyDropActivity::class.java)).setup().also { controllers += it }.get()
        TestServer.await(20_000) { "Noise-cancelling headphones" in texts(activity) }
        return activity
    }

    @Test
    fun dropsShowTheServersDropsAndAProductsInfoLeadsToItsPageAndTheDeliveryAddress() {
        val activity = drops()
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Pour-over coffee set", "Chef knife")))
        // A plain intent asks the server for the real drops.
        assertTrue(server.received.any { it.startsWith("GET /api/v3/weekly_drop?") && "is_fake_drops=false" in it })
        // The safe call covers the case where the dialog has not opened yet.
        ShadowDialog.getLatestDialog()?.dismiss() // the wheel's first show opens its dialog

        // Index 0 is the info button of the first current product, whose id is 1005.
        view(activity, "text_product_info").performClick() // the first current product's info
        TestServer.await { top(activity) is MainProductFragment }
        assertEquals(1005L, App.injector.weeklyDropProducts.currentProduct!!.id) // info selects it

        top(activity).requireView().findViewById<View>(R.id.view_get_free_product).performClick()
        TestServer.await { top(activity) is DeliveryAddressFragment }
    }

    @Test
    fun theFakeDropsLinkAsksTheServerForFakeDrops() {
        // Robolectric records the activity that the splash starts without launching it. peek waits
        // for that intent without consuming it. nextStartedActivity then takes it to build
        // WeeklyDropActivity by hand.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ralverex://app?kind=fake_drops")).setClass(app, SplashActivity::class.java)
        controllers += Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        TestServer.await(20_000) { shadowOf(app).peekNextStartedActivity()?.component?.className == WeeklyDropActivity::class.java.name }
        controllers += Robolectric.buildActivity(WeeklyDropActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        TestServer.await(20_000) { server.received.any { it.startsWith("GET /api/v3/weekly_drop?") && "is_fake_drops=true" in it } }
    }

    @Test
    fun theCheckoutStackOfTheDropsLinkChecksOutTheSelectedDropProductDeclinedThenPaid() {
        val user = Shopper.signIn()
        // view() and texts() search a showing dialog first, so without this flag a wheel dialog
        // could open over the checkout stack and take the lookups.
        App.injector.getBooleanPreference("isSpinAndWinDialogShown", false).set(true) // the wheel's own dialog has shown
        val drops = App.injector.weeklyDropProducts
        // Loads the drops before the activity so that the second current product can be selected
        // before the stack is built on it.
        drops.requestWeeklyDropProducts()
        TestServer.await { drops.data != null }
        drops.currentProduct = drops.data!!.products.currentProduct[1] // Chef knife
        // The screens are stacked in this order, so checkout ends on top, with delivery and the
        // drops beneath it.
        val stack = arrayListOf(bundleOf("fragmentTag" to "main"), bundleOf("fragmentTag" to "delivery"), bundleOf("fragmentTag" to "checkout"))
        val activity = Robolectric.buildActivity(WeeklyDropActivity::class.java, Intent(app, WeeklyDropActivity::class.java)
            .putParcelableArrayListExtra("fragments", stack)).setup().also { controllers += it }.get()
        TestServer.await(20_000) { top(activity) is CheckoutFragment && server.received.any { it.startsWith("POST /api/v3/checkout_discount") } }
        // The selection made before the activity opened survives building the stack.
        assertEquals(1006L, App.injector.weeklyDropProducts.currentProduct!!.id)
        // The saved card's last digits on the pay button mean the payment method is bound. The
        // presenter's flag shows whether the slide-in has ended.
        TestServer.await { "4242" in (view(activity, "button_pay") as TextView).text && !(top(activity) as CheckoutFragment).presenter.isAnimatingScreenMove }
        tap(activity, "button_pay")
        TestServer.await { "Your card was declined" in texts(activity) }
        // The server declines charges until paymentsSucceed is set, so the declined attempt places
        // no order.
        assertTrue(user.orders.isEmpty())

        server.paymentsSucceed = true
        tap(activity, "text_try_again")
        TestServer.await { user.orders.size == 1 && top(activity) is MainFragmentOld && "Get another one" in texts(activity) } // back on the drops, the product claimed
        assertTrue("Order details" in texts(activity))
        // The order holds the selected drop product, 1006, tied to drop 500.
        assertEquals(listOf(1006L to 500L), user.orders.map { it.products.single().id to it.dropId }) // the drop product, with its drop
        tap(activity, "button_ok") // the order's dialog (segment 1 has no annual offer), then the track-order one
        TestServer.await { "Track your order" in texts(activity) }
    }

    @Test
    fun theTrialPushOpensTheTrialOfferOverTheDrops() {
        // Only the started activity is checked. The drops screen stays built beneath it.
        controllers += Robolectric.buildActivity(WeeklyDropActivity::class.java, Intent(app, WeeklyDropActivity::class.java)
            .putExtra("fromSubscriptionTrialPush", true)).setup()
        assertEquals(SubscriptionTrialActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * Clicks the named view, then lets one main-loop round pass, so the next tap is not debounced.
     */
    private fun tap(activity: Activity, name: String) {
        view(activity, name).performClick()
        TestServer.await { true } // the click debounce is lifted by the next main-loop round
    }

    @Test
    fun theWheelsSecondSpinWinsAtTheServerAndBuy2ItemsPaidCheckoutGivesTheCouponAsBonusPoints() {
        val user = Shopper.signIn()
        CartPresenter.isSubscriptionOnOrderSelected = false // the premium choice outlives a test
        val activity = drops()
        TestServer.await(30_000) { dialogRoot() != null && "Spin" in texts(activity) } // the wheel's first show opens its dialog
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_spin_and_win_wheel).visibility)
        // The first spin ends in "Last chance", and the server's spinUsedAt stays null after it.
        tap(activity, "text_spin")
        TestServer.await(30_000) { "Last chance" in texts(activity) }
        assertEquals(null, synchronized(server.state) { user.bag.spinUsedAt }) // the first spin is the app's own
        tap(activity, "text_spin")
        // After the second spin, the server sets spinUsedAt and the app opens Buy 2 items with its
        // result.
        TestServer.await(40_000) { top(activity) is Buy2ItemsFragment && "Maybe later" in texts(activity) }
        assertTrue(synchronized(server.state) { user.bag.spinUsedAt } != null) // the second, the server's
        ShadowChoreographer.setPaused(true) // frames come as the clock moves: Buy2Items' finger hints animate endlessly
        tap(activity, "button_cancel") // the notifications offer after the result
        TestServer.await(60_000) { dialogRoot() == null && "$300" in texts(activity) } // the server's 10-minute timer gives the $300 coupon

        TestServer.await(60_000) { runCatching { view(activity, "textCartAdd") }.isSuccess } // the spin category's products
        // Add, remove, add: the DELETE request confirms the removal went to the server, and the
        // first product ends up in the cart.
        tap(activity, "textCartAdd")
        TestServer.await(60_000) { "Remove from cart" in texts(activity) }
        tap(activity, "textCartAdd")
        TestServer.await(60_000) { server.received.any { it.startsWith("DELETE /api/v1/cart/") } && "Remove from cart" !in texts(activity) }
        tap(activity, "textCartAdd")
        TestServer.await(60_000) { "Remove from cart" in texts(activity) }
        // Uses a direct click without tap's extra round, which suffices here because the next wait
        // already covers a full round.
        view(activity, "textCartAdd", 1).performClick() // Buy 2 items: the second product
        TestServer.await(60_000) { runCatching { view(activity, "text_checkout") }.isSuccess }
        tap(activity, "text_checkout") // the free-shipping dialog, then the delivery address
        // button_next is awaited until enabled, since the address form must be ready before it
        // accepts the tap.
        TestServer.await(60_000) { top(activity) is DeliveryAddressFragment && view(activity, "button_next").isEnabled }
        tap(activity, "button_next")
        TestServer.await(60_000) { top(activity) is SpinAndWinCheckoutFragment && view(activity, "button_pay").isShown && !(top(activity) as SpinAndWinCheckoutFragment).presenter.isAnimatingScreenMove } // the saved address goes to the server first; taps wait for the slide
        val total = view(activity, "text_total_price") as TextView
        assertEquals("Total $49.97", total.text.toString()) // two items and their delivery, less the $5.00 spin discount
        tap(activity, "check_subscription_on_order_add_premium_membership") // premium with the order (segment 1: no pre-pay offer dialog)
        TestServer.await { total.text.toString() == "Total $44.98" && "-$4.99" in texts(activity) } // its discount: the $4.99 delivery
        tap(activity, "button_pay")
        // Paying opens a payment methods sheet, and the charge happens only when the saved card in
        // it is tapped.
        TestServer.await { runCatching { view(activity, "view_card") }.isSuccess } // the payment methods sheet: the saved card
        tap(activity, "view_card")
        TestServer.await { "Your card was declined" in texts(activity) } // the charge declines by default
        assertTrue(user.orders.isEmpty())

        server.paymentsSucceed = true
        tap(activity, "text_try_again")
        TestServer.await { user.orders.size == 1 && runCatching { view(activity, "button_ok") }.isSuccess } // the order is placed
        assertEquals(2, user.orders.single().products.size)
        // The premium choice made at checkout became a three-day trial subscription on the server.
        assertEquals(listOf("premium_month_trial_3_days"), synchronized(server.state) { user.subscriptions.map { it.plan.key } })
        tap(activity, "button_ok")
        TestServer.await { "Track your order" in texts(activity) }
        tap(activity, "button_cancel")
        TestServer.await { "You won $300" in texts(activity) } // the 10 minutes' coupon, as bonus points on the account
        assertEquals(300_000, user.bonusPoints)
        tap(activity, "button_ok") // spend them in the store
        // Robolectric does not launch MainActivity here, so the test checks only the recorded
        // intent.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLinkThatClearsTheTaskOverBuy2ItemsOpensItsScreen() {
        // Two spins and a dismissed result leave this screen on Buy 2 items, with the server's
        // spinUsedAt set, before the link arrives.
        val old = Robolectric.buildActivity(WeeklyDropActivity::class.java, Intent(app, WeeklyDropActivity::class.java)).setup()
        val activity = old.get()
        TestServer.await(30_000) { dialogRoot() != null && "Spin" in texts(activity) }
        tap(activity, "text_spin")
        TestServer.await(30_000) { "Last chance" in texts(activity) }
        tap(activity, "text_spin")
        TestServer.await(40_000) { top(activity) is Buy2ItemsFragment && "Maybe later" in texts(activity) }
        ShadowChoreographer.setPaused(true) // frames come as the clock moves
        tap(activity, "button_cancel") // the finger then bobs over the first product without end
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ralverex://app?kind=spin_win_temu_category")).setClass(app, SplashActivity::class.java)
        controllers += Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        TestServer.await(20_000) { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        // Robolectric does not clear a task by itself. The flag is asserted here, and the old
        // screen is destroyed by hand.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        old.pause().stop().destroy() // the cleared task's screen goes
        val opened = Robolectric.buildActivity(WeeklyDropActivity::class.java, next).setup().also { controllers += it }.get()
        // The new screen reopens Buy 2 items with the $300 coupon because the server still holds
        // the spin made on the old screen.
        TestServer.await(20_000) { top(opened) is Buy2ItemsFragment && "$300" in texts(opened) }
    }

    @Test
    fun theServersTenMinuteAndFourHourTimersSetTheStripsOfferThenTheWheelReturns() {
        val user = Shopper.signIn()
        // spinUsedAt set 10 minutes less 3 s ago leaves the ten-minute timer with 3 s to run.
        synchronized(server.state) { user.bag.spinUsedAt = server.state.clock() - 10 * 60 * 1000 + 3000 } // 3 s of the 10 minutes left
        val activity = drops()
        val strip = activity.findViewById<TextView>(R.id.text_spin_and_win_title)
        TestServer.await { "$300" in strip.text }
        // While either timer runs, the strip replaces the wheel.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_spin_and_win_wheel).visibility)
        TestServer.await(20_000) { "$200" in strip.text } // the 10 minutes are over: the 4-hour offer
        // Sets spinUsedAt 3 s short of four hours ago, then asks for the drops again so the app
        // reads the new time.
        synchronized(server.state) { user.bag.spinUsedAt = server.state.clock() - 4 * 3600 * 1000 + 3000 }
        App.injector.weeklyDropProducts.requestWeeklyDropProducts()
        TestServer.await(20_000) { activity.findViewById<View>(R.id.view_spin_and_win_wheel).visibility == View.VISIBLE }
        // Once the four hours are over, the wheel returns and the strip is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_spin_and_win_checkout).visibility)
    }

    @Test
    fun aSignInWhileTheDropsShowLeavesTheListScrollable() {
        val activity = drops()
        ShadowDialog.getLatestDialog()?.dismiss() // the wheel's first show opens its dialog
        val profile = App.injector.profile
        // The nanoTime in the email gives each run a new account to register.
        profile.requestRegister("drops${System.nanoTime()}@example.com", "secret-9", "Sam", "Ray", true) // clears the drops and their gift counts
        TestServer.await { !profile.isUpdating }
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Scrolls to the end until position 0 has no view holder, so the first row is bound from
        // scratch on the way back.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        TestServer.await { list.findViewHolderForAdapterPosition(0) == null }
        list.scrollToPosition(0) // the previous drop is bound again, with the product's own gift count
        TestServer.await { "USB-C cable 2 m" in texts(activity) }
    }
}
