/*
 * Runs the SMS invite screen under Robolectric against TestServer. Before each test, the config is
 * loaded and a fixed address book is put into the contacts provider. One test drives the
 * READ_CONTACTS request, the automatic pick of the first five contacts and the SENDTO intent that
 * the invite button starts. The other checks that the action-bar search narrows the list. Every
 * check reads only visible views, so hidden rows and hidden messages do not count.
 */
package me.ralverex.ralverex.features.sms_invite.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.start.Start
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
import org.robolectric.shadows.ShadowTelephony

@RunWith(RobolectricTestRunner::class)
class SmsInviteActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is dropped together with its whole
     * subtree, so a visible child under a GONE parent is not returned either.
     */
    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    @Before
    fun contacts() {
        // The config must finish loading (isUpdating false) before any test builds
        // SmsInviteActivity, because both tests open the screen right after this setup.
        TestServer.use()
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        // the device's address book: a landline-only number and a bad one are not offered
        Robolectric.buildContentProvider(Start.AddressBook::class.java).create(ContactsContract.AUTHORITY).get().contacts += listOf(
            "Ann Lee" to "(201) 555-0101", "Bob Ray" to "+1 201 555 0102", "Cid Moe" to "201-555-0103", "Dee Kay" to "2015550104",
            "Eve Lin" to "201 555 0105", "Fay Roe" to "201 555 0106", "Gus Poe" to "12", "Hal Ash" to "201 555 0101")
    }

    @Test
    fun contactsArePickedAfterThePermissionAndInvitedBySms() {
        // Sets a default SMS package so the invite intent can be checked for that package further
        // down.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms")
        val url = "https://shop.example/l/42"
        val screen = Robolectric.buildActivity(SmsInviteActivity::class.java, Intent(app, SmsInviteActivity::class.java).putExtra("inviteFriendUrl", url)).setup()
        val activity = screen.get()
        // Setup has already asked for the permission. Robolectric does not answer that request by
        // itself, so the test grants the permission in the shadow app first and then delivers the
        // callback by hand. When the callback arrives, the permission is already held.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The list fills asynchronously. Fay Roe is the last well-formed contact, so waiting for
        // that name means the list has loaded.
        TestServer.await { texts(activity.window.decorView).contains("Fay Roe") }
        val shown = texts(activity.window.decorView)
        assertFalse(shown.contains("Gus Poe"))
        // If Hal Ash appeared here, the same number would be offered twice.
        assertFalse("a number is offered once", shown.contains("Hal Ash"))
        // the first five are picked for the user
        assertTrue(shown.toString(), shown.contains("Invite (5 of 5)"))

        // The click starts an activity for result rather than sending anything. The intent's data
        // carries the recipients in its scheme-specific part, separated by ';', so five pieces
        // mean the five picked contacts.
        activity.findViewById<View>(R.id.button_invite).performClick()
        val sms = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("com.example.sms", sms.`package`)
        assertEquals(5, sms.data!!.schemeSpecificPart.split(';').size)
        assertTrue(sms.getStringExtra("sms_body")!!.contains(url))
    }

    @Test
    fun searchNarrowsTheListByNameStarts() {
        // The permission is granted before setup, so the screen can read contacts without the
        // request-and-callback steps of the first test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = Robolectric.buildActivity(SmsInviteActivity::class.java, Intent(app, SmsInviteActivity::class.java).putExtra("inviteFriendUrl", "u")).setup().get()
        TestServer.await { texts(activity.window.decorView).contains("Fay Roe") }
        // Search is a menu item. Clicking it expands an EditText in the action bar, and the test
        // waits for that field before typing.
        shadowOf(activity).clickMenuItem(R.string.store_search)
        TestServer.await { views(activity.window.decorView).any { it is EditText } } // in the action bar
        val search = views(activity.window.decorView).filterIsInstance<EditText>().first()
        // "r" keeps Bob Ray and Fay Roe, whose surnames start with r. Ann Lee has no part of her
        // name starting with r, so she drops out. "zz" matches nobody, and the empty-list message
        // appears.
        search.setText("r")
        TestServer.await { texts(activity.window.decorView).let { "Bob Ray" in it && "Fay Roe" in it && "Ann Lee" !in it } }
        search.setText("zz")
        TestServer.await { texts(activity.window.decorView).contains("No contacts found") }
    }
}
