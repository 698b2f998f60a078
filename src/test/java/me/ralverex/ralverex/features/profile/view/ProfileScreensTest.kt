/*
 * Exercises the profile screens for a user who registers on the test server in @Before: the
 * profile tab inside MainActivity, editing and removing the profile, the orders and bonus history
 * sheets, invite links, unsubscription and the email fill-in. Each test writes subscriptions,
 * bonuses or orders straight into server.state, opens the screen by intent, and reads what is
 * visible through texts. texts walks the view tree and collects the text of every visible
 * TextView. Taps go through press, which lets the main loop run before and after the click. The
 * assertions check both the screen and the server's records, which are found through user by the
 * current email.
 */
package me.ralverex.ralverex.features.profile.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import java.math.BigDecimal
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.server.ShopState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The profile's screens, each opened with the intent the app builds, for a user signed up on the server. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in signedUp; a test that changes the user's email must reassign it, or user finds no
     * match.
     */
    private lateinit var email: String
    /**
     * single throws unless exactly one server user has this email, so both a missing user and a
     * duplicate fail the test.
     */
    private val user get() = server.state.users.values.single { it.email == email }

    @Before
    fun signedUp() {
        // Gives the emulated device an ANDROID_ID before the config request and the registration.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout()
        email = "eve${System.nanoTime()}@example.com"
        App.injector.profile.requestRegister(email, "secret-6", "Eve", "Kim", true)
        TestServer.await { !App.injector.profile.isUpdating }
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST") val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun open(cls: Class<out Activity>) = open(Intent(app, cls))

    /**
     * Depth-first: a view that is not VISIBLE drops its whole subtree, a TextView (EditText and
     * Button included, as subclasses) contributes its text, and any other leaf contributes
     * nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun Activity.texts() = texts(window.decorView)

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Takes the view itself, so list rows and dialog buttons can be pressed as well as views found
     * by id.
     */
    private fun press(view: View) {
        TestServer.await { true } // the click lock opens once the main loop has run
        view.performClick()
        TestServer.await { true } // and ButterKnife's, which the next test would find shut
    }

    private fun View.tap(id: Int) = press(findViewById(id))

    private fun Activity.tap(id: Int) = window.decorView.tap(id)

    /**
     * The latest dialog Robolectric recorded; the tests call it only after waiting for a dialog to
     * show.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun theProfileTabShowsTheUsersDataSubscriptionAndPointsAndLogsOut() {
        val plan = server.state.plans.first()
        // The expiry lies 30 days ahead: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, more than an
        // Int holds, so 30L keeps the product a Long.
        user.subscriptions.add(ShopState.Subscription(server.state.newId(), plan, "USD", plan.amount, System.currentTimeMillis() + 30L * 24 * 3600 * 1000))
        server.state.addBonus(user, 300, "income", "invite", "A friend joined")
        App.injector.models.onSplashViewCreationStarted()
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.await { true }
        shadowOf(shell).clickMenuItem(R.string.bottom_navigation_profile) // the toolbar's profile icon
        // Waits for the bonus balance of 300 as well as the fragment, so the name and subscription
        // checks run on loaded data.
        TestServer.await { shell.getTopFragmentOnCurrentStack() is ProfileFragment && shell.texts().contains("300") }
        // The list of visible texts is the failure message, so a failing run prints everything on
        // screen.
        assertTrue(shell.texts().toString(), shell.texts().contains("Eve Kim"))
        assertTrue(shell.findViewById<View>(R.id.text_subscription).isShown)
        shell.tap(R.id.button_log_out)
        TestServer.await { !App.injector.isAuthorized }
        assertTrue(server.received.contains("POST /api/v2/users/logout"))
        // Logging out must remove every server session of this user, not only change the app's
        // state.
        assertTrue(server.state.sessions.values.none { it.userId == user.id })
    }

    @Test
    fun aGuestsProfileTabOffersLogInAndSignUp() {
        // Logs out after @Before's registration so the tab shows the guest view.
        App.injector.models.logout()
        App.injector.models.onSplashViewCreationStarted()
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.await { true }
        shadowOf(shell).clickMenuItem(R.string.bottom_navigation_profile)
        TestServer.await { shell.findViewById<View>(R.id.button_login)?.isShown == true } // once the guest's subscriptions are in
        shell.tap(R.id.button_login)
        // nextStartedActivity removes the intent it returns, so the next check sees only the
        // sign-up intent.
        assertEquals(LoginActivity::class.java.name, shadowOf(shell).nextStartedActivity.component!!.className)
        shell.tap(R.id.button_sign_up)
        assertEquals(RegistrationActivity::class.java.name, shadowOf(shell).nextStartedActivity.component!!.className)
    }

    @Test
    fun editTheProfileThenRemoveIt() {
        val edit = open(ProfileEditActivity::class.java) // ProfilePresenter.onEditProfileClicked
        assertEquals("Eve", edit.findViewById<EditText>(R.id.edit_first_name).text.toString())
        // An empty first name must put the required-field error on its TextInputLayout, and saving
        // must not go ahead.
        edit.type(R.id.edit_first_name, "")
        edit.tap(R.id.button_save)
        assertEquals(edit.getString(R.string.profile_edit_field_required), edit.findViewById<TextInputLayout>(R.id.view_first_name).error)
        edit.type(R.id.edit_first_name, "Evelyn")
        edit.tap(R.id.button_save)
        TestServer.await { edit.isFinishing }
        assertEquals("Evelyn", user.firstName)

        val remove = open(ProfileRemoveActivity::class.java) // ProfileEditPresenter.onProfileRemoveClicked
        remove.tap(R.id.button_profile_remove)
        // The OK button is looked up in the dialog's own window, not in the activity's.
        dialog().window!!.decorView.tap(R.id.button_ok)
        TestServer.await { remove.isFinishing }
        // Removal deletes the user on the server and leaves the app logged out.
        assertTrue(server.state.users.values.none { it.email == email })
        assertFalse(App.injector.isAuthorized)
    }

    @Test
    fun ordersAndBonusPointsHistoryOpenAnOrdersSheet() {
        val product = server.state.products.values.first()
        // An order paid with the 300 points added below, so the orders list and the points history
        // both lead to the same order.
        val order = ShopState.Order(server.state.newId(), System.currentTimeMillis(), listOf(product), product.price, "USD", "US", "1 Main St, Springfield", null)
        user.orders.add(order)
        server.state.addBonus(user, 300, "expense", "order", "Paid with points", order)
        // Both sheets are expected to show this id somewhere in their visible text.
        val id = server.state.customerOrderId(order)

        val orders = open(OrdersActivity::class.java) // ProfilePresenter.onOrdersClicked
        TestServer.await { orders.texts().contains(product.name) }
        val list = orders.findViewById<RecyclerView>(R.id.list)
        press(list.findViewHolderForAdapterPosition(0)!!.itemView)
        TestServer.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(dialog().window!!.decorView).any { id in it })
        dialog().dismiss()

        val history = open(BonusPointsInfoActivity::class.java) // as the system starts it: nothing in the app does
        TestServer.await { history.texts().any { "Paid with points" in it } }
        press(history.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(0)!!.itemView)
        TestServer.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(dialog().window!!.decorView).any { id in it })
    }

    @Test
    fun inviteFriendsSharesALinkMadeOnTheServer() {
        val invite = open(InviteFriendsActivity::class.java) // ProfilePresenter.onInviteFriendsClicked
        TestServer.await { invite.findViewById<View>(R.id.button_invite).isShown }
        invite.tap(R.id.button_invite)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Takes the first match of the link pattern in the shared text; its ending must be a
        // server deeplink key, and a referral link must belong to this user.
        val link = Regex("https://shop.example/l/\\S+").find(text)!!.value
        assertTrue(server.state.deeplinks.keys.any { link.endsWith(it) })
        assertTrue(server.state.referralLinks.values.any { it.first == user.id })
    }

    @Test
    fun unsubscribeWithAReasonAndTheEmail() {
        val plan = server.state.plans.first()
        val subscription = ShopState.Subscription(server.state.newId(), plan, "USD", plan.amount, System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
        user.subscriptions.add(subscription)

        // ProfilePresenter.onSubscriptionClicked, for a subscription without an unsubscription trial
        val review = open(Intent(app, SubscriptionUnsubscribeReviewActivity::class.java).putExtra("subscriptionId", subscription.id))
        TestServer.await { review.texts().contains("It is too expensive") }
        // Chooses the first row of view_reasons, once the wait above has shown that the reasons
        // are loaded.
        press(review.findViewById<ViewGroup>(R.id.view_reasons).getChildAt(0))
        review.tap(R.id.button_send)
        // peek waits without removing the intent, so nextStartedActivity below still returns the
        // confirmation intent.
        TestServer.await { shadowOf(app).peekNextStartedActivity() != null }
        val confirmation = open(shadowOf(app).nextStartedActivity)
        assertTrue(confirmation is SubscriptionUnsubscribeConfirmationActivity)
        assertTrue(subscription.reasonId != null) // the reason reached the server first
        confirmation.type(R.id.edit_email, email)
        confirmation.tap(R.id.button_unsubscribe)
        // Ends when the server's record of this subscription turns cancelled.
        TestServer.await { subscription.status == "cancelled" }
    }

    @Test
    fun fillInEmailChangesItOnTheServer() {
        val fill = open(FillInEmailActivity::class.java) // the subscription screens' REQUEST_FILL_IN_EMAIL
        // Prefixing the unique address keeps the new one unique too.
        val changed = "new-$email"
        fill.type(R.id.edit_email, changed)
        fill.tap(R.id.button_proceed)
        TestServer.await { fill.isFinishing }
        assertEquals(changed, App.injector.profile.userEmail)
        // Reassigned so user finds the server record under its new email; the first name must not
        // have changed.
        email = changed
        assertEquals("Eve", user.firstName)
    }
}
