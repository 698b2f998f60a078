/*
 * Walks sign-up, log-in and password reset through their activities, opened in Robolectric from
 * the same intents the app builds, against the test server. Text goes into fields with type, and
 * taps go through tap, which first lets the main loop run so the screens accept the click. After
 * each tap the test waits for an exact toast, for the activity to finish, or for a view to appear,
 * and only then asserts. The reset step reads the emailed code from the server's outbox, so the
 * last outbox message naming the email must end with the code as its final word.
 */
package me.ralverex.ralverex.features.profile.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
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
import org.robolectric.shadows.ShadowToast

/** Sign-up, log-in and password reset on their screens, each opened with the intent the app builds. */
@RunWith(RobolectricTestRunner::class)
class AuthorizationScreensTest {
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedOut() {
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout()
    }

    /**
     * The class is looked up by name from the intent's component, so intents captured through
     * shadowOf(app).nextStartedActivity open the same way as ones built here; setup takes the
     * activity up to resumed.
     */
    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST") val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) {
        TestServer.await { true } // the click lock opens once the main loop has run
        findViewById<View>(id).performClick()
    }

    /**
     * Compares the whole text of the latest toast, so only an exact match ends the wait.
     */
    private fun awaitToast(text: String) = TestServer.await { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun signUpLogInAndResetThePassword() {
        val email = "dee${System.nanoTime()}@example.com"
        // AuthorizationFeature.onSignUpClicked's intent
        val registration = open(Intent(app, RegistrationActivity::class.java).putExtra("isFromMainActivity", true).putExtra("isFromAuthorizationActivity", false))
        registration.type(R.id.edit_first_name, "Dee")
        registration.type(R.id.edit_last_name, "Fox")
        // An address without an at sign must bring the validation toast and leave the user
        // unauthorised.
        registration.type(R.id.edit_email, "dee-at-example")
        registration.type(R.id.edit_password, "secret-4")
        registration.tap(R.id.button_sign_up)
        awaitToast("Enter a valid email")
        assertFalse(App.injector.isAuthorized)

        registration.type(R.id.edit_email, email)
        registration.tap(R.id.button_sign_up)
        // Finishing the activity is the sign of a successful sign-up; the server's user record
        // must then carry the typed first name.
        TestServer.await { registration.isFinishing }
        assertTrue(App.injector.isAuthorized)
        assertEquals("Dee", server.state.users.values.single { it.email == email }.firstName)

        App.injector.models.logout()
        val login = open(Intent(app, LoginActivity::class.java).putExtra("isFromMainActivity", true).putExtra("isFromAuthorizationActivity", false))
        login.type(R.id.edit_login, email)
        login.type(R.id.edit_password, "wrong-4")
        login.tap(R.id.button_login)
        // A wrong password gives this toast and no authorisation, while the screen stays open for
        // the reset link below.
        awaitToast("Wrong email or password")
        assertFalse(App.injector.isAuthorized)

        login.tap(R.id.button_forgot_password)
        // The forgot-password tap only starts an activity, so the test opens the intent it
        // recorded.
        val reset = open(shadowOf(app).nextStartedActivity)
        assertTrue(reset is ResetPasswordActivity)
        // A fresh unknown address makes the first reset attempt fail with a snackbar instead of
        // moving on to the code step.
        reset.type(R.id.edit_login, "nobody-${System.nanoTime()}@example.com")
        reset.tap(R.id.button_footer)
        TestServer.await { reset.findViewById<View>(R.id.snackbar_text) != null }
        reset.type(R.id.edit_login, email)
        reset.tap(R.id.button_footer)
        TestServer.await { reset.findViewById<View>(R.id.edit_code) != null } // the second step
        // Takes the text after the last space of the latest outbox message that mentions the
        // email; a message ending in "code 481516" yields "481516".
        val code = server.state.outbox.last { email in it }.substringAfterLast(' ')
        reset.type(R.id.edit_code, code)
        reset.type(R.id.edit_password, "secret-5")
        reset.tap(R.id.button_footer)
        // Finishing after the code and the new password are entered also logs the user in, as the
        // next two checks show.
        TestServer.await { reset.isFinishing }
        assertTrue(App.injector.isAuthorized)
        assertEquals(email, App.injector.profile.userEmail)
    }
}
