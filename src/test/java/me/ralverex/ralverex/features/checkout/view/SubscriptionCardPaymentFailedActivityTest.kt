/*
 * Checks that SubscriptionCardPaymentFailedActivity pays an unpaid subscription with a newly typed
 * card. The shopper signs in with no card, and the test puts an unpaid subscription straight into
 * the server state. The screen is opened with the extras it needs and its info dialog is
 * dismissed. The first charge declines but still saves the card. After paymentsSucceed is flipped,
 * a second tap on the same form sends only the charge, which activates the subscription and moves
 * on to WeeklyDropActivity.
 */
package me.ralverex.ralverex.features.checkout.view

import android.content.Intent
import android.view.View
import android.widget.TextView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.server.ShopState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionCardPaymentFailedActivityTest {
    private val server = TestServer.use()

    @Test
    fun newCardIsSavedButTheChargeDeclinesThenPaysWhenPaymentsSucceed() {
        // card = null keeps the shopper's saved card list empty, so the card typed below is the
        // only one.
        val user = Shopper.signIn(card = null)
        val plan = server.state.plans.first { it.key == "premium" }
        // A subscription built straight into server state, with a paid-until of 0 and status set
        // to "unpaid", so that the screen has a debt to charge.
        val unpaid = ShopState.Subscription(server.state.newId(), plan, "USD", plan.amount, 0L).apply { status = "unpaid" }
        user.subscriptions.add(unpaid)
        // as the store starts it for the weekly drops' unpaid subscription (StorePresenter)
        val intent = Intent(RuntimeEnvironment.getApplication(), SubscriptionCardPaymentFailedActivity::class.java)
            .putExtra("subscriptionId", unpaid.id).putExtra("paymentMethod", "card").putExtra("showInfoDialog", true).putExtra("fromMain", false)
        val screen = Shopper.start(SubscriptionCardPaymentFailedActivity::class.java, intent).get()
        // showInfoDialog true makes the screen open with a dialog. It has to be closed before the
        // form can be used.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_done).performClick() // the info dialog
        TestServer.await { screen.findViewById<View>(R.id.button_next).isShown }
        Shopper.type(screen, R.id.edit_cardholder_name, "Sam Ray")
        Shopper.type(screen, R.id.edit_card_number, "4000056655665556")
        Shopper.type(screen, R.id.edit_exp_date, "0838")
        Shopper.type(screen, R.id.edit_cvc, "321")
        Shopper.type(screen, R.id.edit_billing_postcode, "10118")
        screen.findViewById<View>(R.id.button_next).performClick()
        // The decline shows in a dialog that holds text_error. Checking for that view tells it
        // apart from the info dialog closed above.
        TestServer.await { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.text_error) != null } == true }
        assertEquals("Your card was declined", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_error).text.toString())
        // The card is stored even though the charge failed. Its last four digits come from the
        // typed number, which ends in 5556.
        assertEquals(listOf("5556"), user.cards.map { it.last4 })
        assertEquals("unpaid", unpaid.status)
        assertFalse(screen.isFinishing)

        server.paymentsSucceed = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_done).performClick()
        // The log size before the retry, so that drop(sent) leaves only the requests the retry
        // sent.
        val sent = server.received.size
        screen.findViewById<View>(R.id.button_next).performClick() // the same card: only the charge again
        TestServer.await { screen.isFinishing }
        // Exactly one request: the charge on the subscription, with no second card save for the
        // card that is already stored.
        assertEquals(listOf("POST /api/v3/users/subscriptions/${unpaid.id}/charge"), server.received.drop(sent))
        assertEquals("active", unpaid.status)
        assertEquals(WeeklyDropActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}
