package me.ralverex.ralverex.features.checkout.view

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.network.WebClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The subscription screens that open after an order: the server's plans, and paying by the saved card declines. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionScreensTest {
    init { TestServer.use() }

    private fun <T : Activity> paysDeclined(cls: Class<T>): List<String> {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("source", WebClient.OrderOrSubscriptionSource.Cart as Parcelable)
        val screen = Shopper.start(cls, intent).get()
        val join = screen.findViewById<View>(R.id.button_join_premium_club)
        TestServer.await { join.isShown }
        val texts = Shopper.texts(screen.window.decorView)
        join.performClick()
        val pay = screen.findViewById<TextView>(R.id.button_pay)
        TestServer.await { pay.isShown && "4242" in pay.text }
        pay.performClick()
        TestServer.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.text_message) != null } == true }
        assertEquals("Your card was declined", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_message).text.toString())
        return texts
    }

    @Test
    fun trialScreenShowsTheServerPlansAndPayingDeclines() {
        val user = Shopper.signIn()
        val trial = paysDeclined(SubscriptionTrialActivity::class.java)
        assertTrue(trial.toString(), trial.containsAll(listOf("Premium membership, first month trial", "Accept offer")))
        assertTrue(user.subscriptions.isEmpty())
    }

    @Test
    fun annualScreenShowsTheServerPlansAndPayingDeclines() {
        val user = Shopper.signIn()
        val annual = paysDeclined(SubscriptionsAnnualActivity::class.java).joinToString()
        assertTrue(annual, listOf("6.67", "12.99").all { it in annual }) // a month of the annual plan, of the full one
        assertTrue(user.subscriptions.isEmpty())
    }
}
