package me.ralverex.ralverex.features.common.presenter

import android.app.Dialog
import android.content.pm.PackageManager
import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import me.ralverex.ralverex.App
import me.ralverex.ralverex.FirebaseMessagingService
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.checkout.view.Shopper
import me.ralverex.ralverex.features.shop.model.CartItemAddRequest
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartUpDialogsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the main screen and returns the dialog it shows, if any. */
    private fun open(intent: Intent = Intent(app, MainActivity::class.java)): Dialog? {
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        TestServer.await { true }
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    }

    private fun texts(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList()

    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun theReferralPushLeadsToOneReferralDialogAndSignInFromTheInviteToTheOnboardingDialog() {
        TestServer.use()
        App.injector.config.requestConfig() // the dialogs show the config's bonus points
        TestServer.await { !App.injector.config.isUpdating }
        val points = "%,d".format(App.injector.config.bonusPoints.bonusPointsForRegistration)

        // the spin-and-win wheel's own dialog, which opens by itself once, has shown
        App.injector.getBooleanPreference("isSpinAndWinDialogShown", false).set(true)
        // no start-up dialog before: the notifications prompt is closed by the code's spin-and-win flag
        FirebaseMessagingService.setInviteFriendsReferralRegisteredNotificationOpened(true)
        open()?.let { fail("a dialog: " + texts(it.window!!.decorView)) }

        // a friend signed up through the invitation: the push sets the flags for the dialog
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundleOf(
            "id" to "41", "type" to "invite_friends_bonus_points_registration", "bonus_points" to "10000",
            "title" to "Your friend joined", "body" to "You got 10,000 points")))
        val referral = open()
        assertNotNull(referral)
        assertTrue(referral!!.text(R.id.text_description).contains(points))
        referral.dismiss()
        assertNull(open()) // once per registration

        // back from signing in through the invite friends onboarding: its dialog, whose spend button leads to the store
        val onboarding = open(Intent(app, MainActivity::class.java).putExtra("fromInviteFriendsOnboardingAfterAuthorization", true))
        assertNotNull(onboarding)
        assertTrue(onboarding!!.text(R.id.text_title).contains(points))
        onboarding.findViewById<View>(R.id.button_spend)!!.performClick()
        TestServer.await { true }
        assertFalse(onboarding.isShowing)
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== onboarding })
    }

    @Test
    fun afterAPaidOrderTheTrackOrderPromptGetsItsBonusFromTheServerThenTheAppsOwnRateUsDialogShows() {
        val server = TestServer.use()
        Shopper.signIn()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "%x".format(System.nanoTime())) // the device the bonus is for
        server.paymentsSucceed = true // the order's card charge goes through
        val add = CartItemAddRequest(App.injector.cart, 1001, 10011, null, true, 0)
        add.requestCartItemAdd()
        TestServer.await { !add.isUpdating }
        App.injector.getBooleanPreference("isSpinAndWinDialogShown", false).set(true)
        val shell = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "cart")))).setup().get()
        fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        fun tap(id: Int, root: () -> View?) {
            TestServer.await(20_000) { root()?.findViewById<View>(id)?.isShown == true }
            root()!!.findViewById<View>(id)!!.performClick()
            TestServer.await { true }
        }
        fun onTop(id: Int) = tap(id) { shell.getTopFragmentOnCurrentStack()?.view }
        fun onDialog(id: Int) = tap(id) { dialog()?.window?.decorView }

        onTop(R.id.button_next) // the cart
        dialog()?.findViewById<View>(R.id.button_lose_discount)?.performClick() // no membership with this order
        onTop(R.id.button_next) // the delivery address
        onTop(R.id.button_pay) // the checkout, with the saved card
        onDialog(R.id.button_lose_discount) // its premium offer before paying
        onDialog(R.id.button_ok) // the order is placed
        assertTrue(server.received.any { it.startsWith("POST /api/v3/orders") })
        // the track-order prompt (the main screen's own prompt is closed by the code's spin-and-win flag)
        onDialog(R.id.button_enable)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shell.onRequestPermissionsResult(2, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestServer.await { server.received.any { it.startsWith("POST /api/v1/bonus_points") } }
        onDialog(R.id.button_ok) // thanks: the bonus points are on the account
        TestServer.await { dialog()?.findViewById<View>(R.id.view_stars) != null } // rate us: the review request failed
    }
}
