/*
 * Robolectric tests of the saved-cards list and the add-card screen against the loopback test
 * server. One signs in a shopper with a 4242 card, adds a Mastercard through the form, returns the
 * result to the list and removes the older card through its row menu, checking both the server's
 * user record and the visible texts. The other fills an invalid number, a past expiry and a
 * non-numeric postcode and checks each field's error. It then shows that after fixing two of them,
 * nothing is sent to Stripe or the cards endpoint.
 */
package me.ralverex.ralverex.features.checkout.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardsActivityTest {
    private val server = TestServer.use()

    /**
     * Waits until the add button shows before typing, then fills every field with a fixed name and
     * CVC and taps add.
     */
    private fun fill(add: CardActivity, number: String, expiry: String, postcode: String) {
        TestServer.await { add.findViewById<View>(R.id.button_card_add).isShown } // the billing country comes from the delivery address
        Shopper.type(add, R.id.edit_cardholder_name, "Sam Ray")
        Shopper.type(add, R.id.edit_card_number, number)
        Shopper.type(add, R.id.edit_exp_date, expiry)
        Shopper.type(add, R.id.edit_cvc, "123")
        Shopper.type(add, R.id.edit_billing_postcode, postcode)
        add.findViewById<View>(R.id.button_card_add).performClick()
    }

    /**
     * The error text of a TextInputLayoutEx, or null when the field shows none.
     */
    private fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayoutEx>(id).error?.toString()

    @Test
    fun listAddAndRemoveCards() {
        val user = Shopper.signIn()
        val cards = Shopper.start(CardsActivity::class.java).get()
        TestServer.await { "Visa card ending in 4242" in Shopper.texts(cards.window.decorView) }

        cards.findViewById<View>(R.id.view_card_add).performClick()
        val add = Shopper.started(cards, CardActivity::class.java).get()
        // Expiry 1139 is typed as MMYY, November 2039, which is checked as year 2039 below.
        fill(add, "5555555555554444", "1139", "10118")
        TestServer.await { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals(listOf("4242", "4444"), user.cards.map { it.last4 })
        assertEquals(2039, user.cards[1].year)
        // Hands the add screen's result back to the list, which then shows the 4444 card.
        Shopper.result(add, cards)
        TestServer.await { Shopper.texts(cards.window.decorView).any { "4444" in it } }

        val row = cards.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list).findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(Shopper.texts(row).any { "4242" in it }) // the newest card comes first
        // The row's more button opens a popup whose remove item deletes that card on the server.
        row.findViewById<View>(R.id.image_more).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.text_remove).performClick()
        TestServer.await { user.cards.size == 1 }
        assertEquals("4444", user.cards[0].last4)
        assertFalse(Shopper.texts(cards.window.decorView).any { "4242" in it })
    }

    @Test
    fun badNumberPastExpiryAndBadZipAreRefused() {
        Shopper.signIn(card = null)
        val add = Shopper.start(CardActivity::class.java).get()
        // 4242424242424241 fails the Luhn check, 0120 is January 2020, and ABC is no postcode.
        fill(add, "4242424242424241", "0120", "ABC")
        assertEquals(add.getString(R.string.card_wrong_card_number), error(add, R.id.view_card_number))
        assertEquals(add.getString(R.string.card_wrong_expiration_date_year), error(add, R.id.view_exp_date))
        assertEquals(add.getString(R.string.card_wrong_zip_code), error(add, R.id.view_billing_postcode))

        // number and postcode mended: the past expiry alone still keeps the card from Stripe and the server
        val sent = server.received.size
        add.findViewById<TextView>(R.id.edit_card_number).text = ""
        Shopper.type(add, R.id.edit_card_number, "4242424242424242")
        add.findViewById<TextView>(R.id.edit_billing_postcode).text = ""
        Shopper.type(add, R.id.edit_billing_postcode, "10118")
        add.findViewById<View>(R.id.button_card_add).performClick()
        // A single looper step lets any request the click starts go out before the checks.
        TestServer.await { true }
        assertEquals(null, error(add, R.id.view_card_number))
        assertEquals(add.getString(R.string.card_wrong_expiration_date_year), error(add, R.id.view_exp_date))
        assertFalse(add.isFinishing)
        // Only the requests made after the count taken before the click are looked at.
        assertFalse(server.received.drop(sent).any { it.startsWith("GET /api/v2/stripe") || it.startsWith("POST /api/v3/users/cards") })
    }
}
