/*
 * Checks the trial offer that the unsubscribe flow shows. Both tests share one setup, offer(),
 * which adds a premium subscription paid 20 days ahead. It asks the server state for the trial
 * offer and opens the screen with extras built from that offer. Accepting the offer records the
 * saving, pushes paidUntil more than 80 days further, ends the offer and moves on to
 * WeeklyDropActivity. Unsubscribing cancels the subscription and leaves no saving recorded.
 */
package me.ralverex.ralverex.features.checkout.view

import android.content.Intent
import android.widget.TextView
import java.math.BigDecimal
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.server.ShopState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionUnsubscribeTrialActivityTest {
    private val server = TestServer.use()

    /** The offer screen as the unsubscribe review starts it, for a subscription whose list entry offers the trial. */
    private fun offer(): Pair<ShopState.Subscription, SubscriptionUnsubscribeTrialActivity> {
        val user = Shopper.signIn()
        val plan = server.state.plans.first { it.key == "premium" }
        // 20 days in milliseconds: 20 × 24 × 3600 × 1000 = 1,728,000,000 ms, added to now.
        val paidUntil = System.currentTimeMillis() + 20L * 24 * 3600 * 1000
        val subscription = ShopState.Subscription(server.state.newId(), plan, "USD", plan.amount, paidUntil).also { user.subscriptions.add(it) }
        // trialOffer gives null when none applies, and the !! fails the test then. Otherwise it
        // gives the months and the amount saved.
        val (months, saved) = server.state.trialOffer(subscription)!!
        assertEquals(3, months) // the profile offers only a three-month trial
        val intent = Intent(RuntimeEnvironment.getApplication(), SubscriptionUnsubscribeTrialActivity::class.java)
            .putExtra("subscriptionId", subscription.id).putExtra("subscriptionEndTime", null as android.os.Parcelable?)
            .putExtra("subscriptionPricePerMonth", plan.amount).putExtra("subscriptionPriceSaved", saved).putExtra("subscriptionCurrencyCode", "USD")
        val screen = Shopper.start(SubscriptionUnsubscribeTrialActivity::class.java, intent).get()
        assertTrue(screen.findViewById<TextView>(R.id.text_trial_save_title).text.contains("$29.97"))
        return subscription to screen
    }

    @Test
    fun acceptTheFreeMonthsInsteadOfCancelling() {
        val (subscription, screen) = offer()
        val paidUntil = subscription.paidUntil
        screen.findViewById<TextView>(R.id.button_trial_accept).performClick()
        TestServer.await { screen.isFinishing }
        assertEquals(BigDecimal("29.97"), subscription.trialSaved)
        // 80 days is 6,912,000,000 ms, which is more than an Int holds, so 80L keeps the product a
        // Long.
        assertTrue(subscription.paidUntil > paidUntil + 80L * 24 * 3600 * 1000)
        // Accepting uses up the offer, so the server offers no trial again.
        assertNull(server.state.trialOffer(subscription)) // once only
        assertEquals(WeeklyDropActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun unsubscribeAfterAll() {
        val (subscription, screen) = offer()
        screen.findViewById<TextView>(R.id.button_unsubscribe).performClick()
        TestServer.await { screen.isFinishing }
        assertEquals("cancelled", subscription.status)
        // Cancelling records no saving.
        assertNull(subscription.trialSaved)
    }
}
