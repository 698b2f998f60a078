/*
 * Tests the delivery address form reached from the cart's next button, for a shopper signed in
 * through Shopper.signIn with an address preset in the server's bag. form writes that address,
 * clears the local copy so the form must load it from the server, and adds one product to the
 * cart. It then opens MainActivity on the cart, taps next, dismisses the premium offer if it
 * shows, and returns the address fragment. One test loads a complete address, replaces it through
 * the address search and checks what is saved before checkout. The other checks the US zip code
 * and the ID number fields of three countries.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Filterable
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.textfield.TextInputLayout
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.checkout.view.Shopper
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.shop.model.CartItemAddRequest
import me.ralverex.ralverex.features.weekly_drop.view.DeliveryAddressFragment
import me.ralverex.ralverex.server.ShopState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The delivery address form, reached from a store product's buy button, for a signed-in shopper. */
@RunWith(RobolectricTestRunner::class)
class DeliveryAddressPresenterTest {
    private val server = TestServer.use()
    private lateinit var user: ShopState.User
    /**
     * Set by form, then used by the tests to wait for the checkout fragment.
     */
    private lateinit var shell: MainActivity

    /** The cart's next button, for a cart of one product (the product page's buy button leads here too). */
    private fun form(address: Map<String, Any?>): DeliveryAddressFragment {
        user = Shopper.signIn(card = null)
        // Every read or write of the user's bag holds the server state's lock, here and in saved.
        synchronized(server.state) { user.bag.address = address }
        App.injector.deliveryAddress.clear() // the form loads it from the server
        val add = CartItemAddRequest(App.injector.cart, 1001, 10011, null, true, 0)
        add.requestCartItemAdd()
        TestServer.await { !add.isUpdating }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putParcelableArrayListExtra("fragments", arrayListOf(bundleOf("fragmentTag" to "cart")))
        shell = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Waits until the cart has items and has stopped updating, so the next button has a cart
        // to move on from.
        TestServer.await { App.injector.cart.cartContentForCheckout.data?.items_?.isNotEmpty() == true && !App.injector.cart.cartContentForCheckout.isUpdating }
        tap(shell.getTopFragmentOnCurrentStack()!!.requireView().findViewById(R.id.button_next))
        // Only a dialog that is showing is handled; when none shows, the flow goes straight on to
        // the address form.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { tap(it.findViewById(R.id.button_lose_discount)) } // the premium offer
        TestServer.await { shell.getTopFragmentOnCurrentStack() is DeliveryAddressFragment }
        return shell.getTopFragmentOnCurrentStack() as DeliveryAddressFragment
    }

    /**
     * Lets the main loop run before and after the click, as the screen tests elsewhere do.
     */
    private fun tap(view: View) {
        TestServer.await { true }
        view.performClick()
        TestServer.await { true }
    }

    private fun DeliveryAddressFragment.field(id: Int) = requireView().findViewById<TextView>(id)

    private fun DeliveryAddressFragment.type(id: Int, text: String) = field(id).setText(text)

    /**
     * Goes through the dropdown as a user would: show it, select the position, then complete.
     */
    private fun DeliveryAddressFragment.pick(id: Int, position: Int) = (field(id) as AutoCompleteTextView).run {
        showDropDown()
        listSelection = position
        performCompletion()
        TestServer.await { true }
    }

    /** What a pick from the field's list does: its text, then the field's item listener. */
    private fun DeliveryAddressFragment.choose(id: Int, position: Int) = (field(id) as AutoCompleteTextView).run {
        // convertResultToString gives the text the dropdown itself would insert, and passing false
        // to setText stops it from filtering again.
        setText((adapter as Filterable).filter.convertResultToString(adapter.getItem(position)), false)
        // The listener receives a null parent and a null view, so it can work only from the
        // position.
        onItemClickListener.onItemClick(null, null, position, 0)
        TestServer.await { true }
    }

    private fun DeliveryAddressFragment.error(id: Int) = requireView().findViewById<TextInputLayout>(id).error?.toString()

    /**
     * The !! fails the test if nothing has been saved.
     */
    private val saved get() = synchronized(server.state) { user.bag.address!! }

    @Test
    fun theLastAddressIsLoadedASuggestionFillsItAndItIsSavedBeforeTheCheckout() {
        val form = form(mapOf("first_name" to "Sam", "last_name" to "Ray", "country" to "US", "city" to "New York",
            "street_address1" to "350 5th Avenue", "postcode" to "10118", "state" to "New York"))
        TestServer.await { form.field(R.id.text_name).isShown }
        assertEquals("Sam Ray", form.field(R.id.text_name).text.toString()) // a complete address starts as its summary
        tap(form.requireView().findViewById(R.id.button_delivery_address_edit))

        form.type(R.id.edit_autocomplete_address_line_1, "1600 Amphitheatre")
        val line1 = form.field(R.id.edit_autocomplete_address_line_1) as AutoCompleteTextView
        // Waits for the search results to reach the adapter; the server must have received the
        // query.
        TestServer.await { line1.adapter.count > 0 } // the address search's answer
        assertTrue(server.received.any { it.startsWith("GET /search.php?q=1600") })
        form.pick(R.id.edit_autocomplete_address_line_1, 0)
        // Picking the first suggestion fills in the city and the postcode.
        assertEquals("Mountain View", form.field(R.id.edit_city).text.toString())
        assertEquals("94043", form.field(R.id.edit_postcode).text.toString())

        tap(form.requireView().findViewById(R.id.button_next))
        TestServer.await { shell.getTopFragmentOnCurrentStack() is CheckoutFragment }
        assertTrue(saved["street_address1"].toString().startsWith("1600 Amphitheatre Parkway"))
        assertEquals("94043", saved["postcode"])
        // The state is saved by its name.
        assertEquals("California", saved["state"])
    }

    @Test
    fun theFormChecksTheUsZipAndTheIdNumbersOfBrazilSouthKoreaAndTurkey() {
        val form = form(emptyMap()) // nobody has saved an address yet
        TestServer.await { form.field(R.id.edit_first_name).isShown }
        // Countries are chosen by their index in this name-sorted list, so indexOf must find each
        // code.
        val countries = App.injector.config.geo.supportedCountriesSortedByName.map { it.code }
        form.type(R.id.edit_first_name, "Sam")
        form.type(R.id.edit_last_name, "Ray")
        form.type(R.id.edit_autocomplete_address_line_1, "1 Main St")
        form.type(R.id.edit_city, "Springfield")
        val next = form.requireView().findViewById<View>(R.id.button_next)

        form.choose(R.id.edit_country, countries.indexOf("US"))
        // A four-digit zip must raise the zip error on the postcode field when next is tapped.
        form.type(R.id.edit_postcode, "1011")
        assertTrue(form.field(R.id.edit_state).isShown)
        form.choose(R.id.edit_state, 4) // California
        tap(next)
        assertEquals(form.getString(R.string.card_wrong_zip_code), form.error(R.id.view_postcode))

        // Each country with its ID field, that field's layout and the accepted length. One digit
        // short, for example ten ones for Brazil's 11, must leave next enabled but set the field's
        // error.
        val ids = listOf(Triple("BR", R.id.edit_brazil_cpf, R.id.view_brazil_cpf) to 11, Triple("KR", R.id.edit_south_korea_pccc, R.id.view_south_korea_pccc) to 12,
            Triple("TR", R.id.edit_turkey_identity_number, R.id.view_turkey_identity_number) to 11)
        for ((country, length) in ids) {
            form.choose(R.id.edit_country, countries.indexOf(country.first))
            // Once the country is no longer the US, the earlier postcode error is gone.
            assertNull(form.error(R.id.view_postcode)) // any postcode outside the US
            form.type(country.second, "1".repeat(length - 1))
            assertTrue(next.isEnabled)
            tap(next)
            assertTrue(country.first, form.error(country.third) != null)
        }
        // None of the rejected attempts reached the server.
        assertTrue(synchronized(server.state) { user.bag.address }.isNullOrEmpty()) // nothing was saved

        form.choose(R.id.edit_country, countries.indexOf("KR"))
        form.type(R.id.edit_south_korea_pccc, "123456789012")
        tap(next)
        TestServer.await { shell.getTopFragmentOnCurrentStack() is CheckoutFragment }
        // The saved number carries a P before the twelve digits typed, and the state stays empty
        // for this country.
        assertEquals("P123456789012", saved["identity_number"])
        assertEquals("KR", saved["country"])
        assertNull(saved["state"])
    }
}
