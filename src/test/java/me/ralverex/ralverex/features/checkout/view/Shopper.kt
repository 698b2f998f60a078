package me.ralverex.ralverex.features.checkout.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.profile.model.DeliveryAddressSaveRequest
import me.ralverex.ralverex.server.ShopState
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A signed-in shopper of the tests of checkout screens: config loaded, a new user, a US delivery address. */
object Shopper {
    fun signIn(card: String? = "pm_visa_4242_12_2040"): ShopState.User {
        val server = TestServer.server
        signOut()
        val email = "shopper${System.nanoTime()}@example.com"
        val profile = App.injector.profile
        profile.requestRegister(email, "secret-9", "Sam", "Ray", true)
        TestServer.await { !profile.isUpdating }
        assertNull(profile.error)
        val save = DeliveryAddressSaveRequest(App.injector.deliveryAddress)
        save.requestDeliveryAddressSave(1, "5550100", "Sam", "Ray", "US", "New York", "350 5th Avenue", null, "10118", "New York", null, email) // the app names US states in full
        TestServer.await { !save.isUpdating }
        val user = synchronized(server.state) { server.state.users.values.first { it.email == email } }
        card?.let { synchronized(server.state) { server.state.addCard(user, it, true) } }
        return user
    }

    /** A signed-out shopper: the config loaded first, as the launch does. */
    fun signOut() {
        App.injector.models.onSplashViewCreationStarted() // the app was launched before, else a screen restarts it from the splash
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    /** The activity that [from] started for a result, created as the system would. */
    fun <T : Activity> started(from: Activity, cls: Class<T>): ActivityController<T> {
        val next = shadowOf(from).nextStartedActivityForResult
        require(next.intent.component?.className == cls.name) { "started ${next.intent.component}" }
        return Robolectric.buildActivity(cls, next.intent).setup()
    }

    /** Gives [to] the result that [from] set when it finished, as the system does. */
    fun result(from: Activity, to: Activity) {
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    /** Types [text] into the field one key at a time, as a user does. */
    fun type(activity: Activity, id: Int, text: String) {
        val field = activity.findViewById<TextView>(id)
        field.requestFocus()
        text.forEach { (field.editableText ?: error("not editable")).append(it) }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() && view.visibility == View.VISIBLE }
}
