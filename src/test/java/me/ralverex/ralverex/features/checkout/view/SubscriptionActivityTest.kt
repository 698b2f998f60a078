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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    private val server = TestServer.use()

    @Test
    fun payBySavedCardIsDeclinedThenSubscribesWhenPaymentsSucceed() {
        val user = Shopper.signIn()
        // as the home banner starts it (StorePresenter)
        val intent = Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity::class.java)
            .putExtra("source", WebClient.OrderOrSubscriptionSource.HomeSubscriptionBanner as Parcelable)
        val screen = Shopper.start(SubscriptionActivity::class.java, intent).get()
        val pay = screen.findViewById<TextView>(R.id.button_pay)
        TestServer.await { pay.isShown && "4242" in pay.text } // the saved card is chosen; Google Pay stays hidden
        assertTrue("$12.99/month" in Shopper.texts(screen.window.decorView))
        assertFalse(screen.findViewById<View>(R.id.button_pay_with_google).isShown)

        pay.performClick()
        TestServer.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val failed = ShadowDialog.getLatestDialog()
        assertEquals("Your card was declined", failed.findViewById<TextView>(R.id.text_message).text.toString())
        assertTrue(user.subscriptions.isEmpty())

        server.paymentsSucceed = true
        failed.findViewById<View>(R.id.text_try_again).performClick()
        TestServer.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(listOf("premium_full"), user.subscriptions.map { it.plan.key })
    }
}
