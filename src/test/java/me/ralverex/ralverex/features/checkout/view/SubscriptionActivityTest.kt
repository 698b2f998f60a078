/*
 * Drives SubscriptionActivity end to end against the test server, for a signed-in shopper with a
 * saved card and for a guest who must add a card and give an email. Payments decline until a test
 * sets server.paymentsSucceed to true, so each paying test first checks the declined dialog and
 * that the server recorded no subscription, then flips the flag and retries from that same dialog.
 * The private helpers click and wait (tap), find the newest showing dialog that holds a given view
 * (dialogWith), type an email key by key (enterEmail) and sign out with a fresh email (guest). The
 * last test skips the screen: it creates an in-app subscription through the model, then opens
 * MainActivity so that its email dialog shows.
 */
package me.ralverex.ralverex.features.checkout.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.network.WebClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    /**
     * The test server handle. Its paymentsSucceed flag, its state and its received request log are
     * what the tests set and check.
     */
    private val server = TestServer.use()

    @Test
    fun payBySavedCardIsDeclinedThenSubscribesWhenPaymentsSucceed() {
        // The default card argument saves a card, so the screen opens with that card already
        // chosen.
        val user = Shopper.signIn()
        // as the home banner starts it (StorePresenter)
        val intent = Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity::class.java)
            .putExtra("source", WebClient.OrderOrSubscriptionSource.HomeSubscriptionBanner as Parcelable)
        val screen = Shopper.start(SubscriptionActivity::class.java, intent).get()
        val pay = screen.findViewById<TextView>(R.id.button_pay)
        // The pay button's label carries the last four digits of the saved card, so waiting for
        // "4242" also waits for the payment methods to load.
        TestServer.await { pay.isShown && "4242" in pay.text } // the saved card is chosen; Google Pay stays hidden
        // Searches every visible non-blank text under the window, so the price passes wherever the
        // layout puts it.
        assertTrue("$12.99/month" in Shopper.texts(screen.window.decorView))
        assertFalse(screen.findViewById<View>(R.id.button_pay_with_google).isShown)

        pay.performClick()
        TestServer.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val failed = ShadowDialog.getLatestDialog()
        assertEquals("Your card was declined", failed.findViewById<TextView>(R.id.text_message).text.toString())
        // user is the server's own record, so an empty list shows that the declined charge created
        // nothing.
        assertTrue(user.subscriptions.isEmpty())

        server.paymentsSucceed = true
        // The retry comes from the failure dialog itself, and it must come after the flag is set
        // or it would decline again.
        failed.findViewById<View>(R.id.text_try_again).performClick()
        TestServer.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // One subscription is expected, on the plan keyed premium_full.
        assertEquals(listOf("premium_full"), user.subscriptions.map { it.plan.key })
    }

    /**
     * Clicks, then hands control to TestServer.await with a condition that holds at once, before
     * the next step runs.
     */
    private fun tap(view: View) { view.performClick(); TestServer.await { true } }

    /**
     * Waits until some showing dialog holds a view with this id. It then returns the last such
     * dialog in shown order, so when several match, the most recent one wins.
     */
    private fun dialogWith(id: Int): Dialog {
        TestServer.await { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    }

    private fun enterEmail(dialog: Dialog, email: String) {
        // Clears the field, then appends one character at a time, the way Shopper.type does, so
        // text watchers see each key.
        dialog.findViewById<TextView>(R.id.edit_email).apply { text = ""; email.forEach { editableText.append(it) } }
    }

    /**
     * Signing out leaves the app as a guest. The nanoTime suffix gives each test an email that no
     * earlier user or guest has.
     */
    private fun guest(): String {
        Shopper.signOut()
        return "guest${System.nanoTime()}@example.com"
    }

    @Test
    fun aGuestAddsACardAndGivesTheEmailOfTheDialogThenIsDeclinedThenSubscribedUnderThatEmail() {
        val email = guest()
        val intent = Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity::class.java)
            .putExtra("source", WebClient.OrderOrSubscriptionSource.HomeSubscriptionBanner as Parcelable)
        val screen = Shopper.start(SubscriptionActivity::class.java, intent).get()
        val pay = screen.findViewById<TextView>(R.id.button_pay)
        TestServer.await { pay.isShown }
        // The screen opens with no saved card, so the first tap opens the payment methods sheet
        // and pays nothing.
        tap(pay) // no card yet: the payment methods sheet
        tap(dialogWith(R.id.view_card_add).findViewById(R.id.view_card_add))
        // Fails unless the sheet started CardActivity for a result.
        val add = Shopper.started(screen, CardActivity::class.java).get()
        TestServer.await { add.findViewById<View>(R.id.button_card_add).isShown }
        Shopper.type(add, R.id.edit_cardholder_name, "Sam Ray")
        Shopper.type(add, R.id.edit_card_number, "4242424242424242")
        Shopper.type(add, R.id.edit_exp_date, "1139")
        Shopper.type(add, R.id.edit_cvc, "123")
        Shopper.type(add, R.id.edit_country, "United States") // a guest has no delivery address to take it from
        Shopper.type(add, R.id.edit_billing_postcode, "10118")
        tap(add.findViewById(R.id.button_card_add))
        TestServer.await { add.isFinishing }
        // Robolectric does not route the result back by itself, so it is handed to the
        // subscription screen here, once the card screen has finished.
        Shopper.result(add, screen)

        val ask = dialogWith(R.id.edit_email) // the guest's email, as no delivery address holds one
        // "guest@" is a malformed address: the dialog stays open and sets an error on its email
        // layout, and nothing is sent.
        enterEmail(ask, "guest@")
        tap(ask.findViewById(R.id.button_pay))
        assertEquals(screen.getString(R.string.subscription_guest_checkout_wrong_email), ask.findViewById<TextInputLayoutEx>(R.id.view_email).error?.toString())
        enterEmail(ask, email)
        tap(ask.findViewById(R.id.button_pay))
        val failed = dialogWith(R.id.text_try_again)
        assertEquals("Your card was declined", failed.findViewById<TextView>(R.id.text_message).text.toString())
        // A guest is found through the bag keyed by the app's userUUID. It must be set after
        // signOut, or the !! fails the test.
        val guest = synchronized(server.state) { server.state.guest(server.state.bag(App.injector.userUUID!!)) }
        // The card is stored even though the charge declined.
        assertEquals(listOf("4242"), guest.cards.map { it.last4 })
        assertTrue(guest.subscriptions.isEmpty())

        server.paymentsSucceed = true
        tap(failed.findViewById(R.id.text_try_again))
        TestServer.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The subscription carries the email typed into the dialog, not one from any delivery
        // address.
        assertEquals(listOf("premium_full" to email), guest.subscriptions.map { it.plan.key to it.email })
    }

    @Test
    fun theEmailDialogAfterAGuestsInAppSubscriptionSetsItsEmailThenThanks() {
        val email = guest()
        server.paymentsSucceed = true // the store's purchase is verified, as InAppBilling sends it after a Play purchase
        val create = App.injector.subscriptions.subscriptionCreatePremiumInApp
        create.requestSubscriptionCreate("premium", "purchase-${System.nanoTime()}", null, ProfileType.Store.WW, null, WebClient.OrderOrSubscriptionSource.SubscriptionProduct, null)
        TestServer.await { !create.isUpdating }
        // Both !! fail the test if the create request returned no subscription.
        val id = create.data!!.subscriptionData!!.subscription.id
        App.injector.getBooleanPreference("isSpinAndWinDialogShown", false).set(true) // the home's own wheel dialog has shown
        // as WeeklyDropPresenter.moveToStoreAfterPremiumInAppSubscription opens the store
        Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("fromSubscriptionPremiumInAppSuccess", true).putExtra("subscriptionPremiumInAppId", id)).setup()
        // The email dialog is recognised by its subscribe button.
        val ask = dialogWith(R.id.button_subscribe)
        enterEmail(ask, email)
        tap(ask.findViewById(R.id.button_subscribe))
        val thanks = dialogWith(R.id.button_ok)
        // received logs each request as "METHOD path", so this checks that the subscription update
        // went out with this id.
        assertTrue(server.received.any { it == "PUT /api/v3/users/subscriptions/$id" })
        val guest = synchronized(server.state) { server.state.guest(server.state.bag(App.injector.userUUID!!)) }
        assertEquals(listOf(id to email), guest.subscriptions.map { it.id to it.email })
        assertFalse(ask.isShowing)
        assertTrue(thanks.isShowing)
    }
}
