package me.ralverex.ralverex.features.common.presenter

import android.app.Dialog
import android.content.Intent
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
}
