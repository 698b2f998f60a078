package me.ralverex.ralverex.features.shop.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.checkout.view.Shopper
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.start.WebEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** The shop's screens in the store shell, each opened with the intent that the app builds for it. */
@RunWith(RobolectricTestRunner::class)
class ShopScreensTest {
    private val server = TestServer.use()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The store shell as Router and DeeplinkHandler start it (with its "fragments"), once the config is loaded. */
    private fun main(vararg fragments: Bundle, extras: Intent.() -> Unit = {}): Activity {
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout() // a signed-out shopper, whatever account an earlier test left signed in
        val intent = Intent(RuntimeEnvironment.getApplication(), Router.getMainActivityClass()).apply(extras)
        if (fragments.isNotEmpty()) intent.putParcelableArrayListExtra("fragments", arrayListOf(*fragments))
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Router.getMainActivityClass() as Class<Activity>, intent).setup().get()
    }

    /** A tap on the view that shows [text], or on the nearest clickable one around it. */
    private fun tap(activity: Activity, text: String) {
        fun find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        generateSequence(find(activity.window.decorView)) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    private fun showing(activity: Activity, vararg shown: String) =
        TestServer.await(20_000) { texts(activity.window.decorView).containsAll(shown.toList()) }

    @Test
    fun homeShowsTheDealsWithTheirDiscountTheDropsAndTheCategories() {
        val home = main()
        showing(home, "Wireless earbuds", "-50%", "$19.99", "$39.99") // the weekly deals: 19.99 paid of 39.99
        assertTrue(server.received.any { it.startsWith("GET /api/v5/categories") })
        assertTrue(server.received.any { it.startsWith("GET /api/v3/categories/10/products") })
        val list = home.findViewById<RecyclerView>(R.id.list)
        list.scrollBy(0, 400)
        showing(home, "Pour-over coffee set", "Chef knife") // the current drop
        list.scrollBy(0, 400)
        showing(home, "Noise-cancelling headphones", "New arrivals", "Phone stand") // the weekly drop, then the first category
    }

    @Test
    fun categoryFromItsDeeplinkShowsBreadcrumbsSubcategoriesAndProducts() {
        val category = main(bundleOf("fragmentTag" to "catalog"), bundleOf("fragmentTag" to "category", "categoryId" to 2L, "isFromCatalog" to false))
        showing(category, "All", "Gadgets", "Audio", "Phone accessories", "Wireless earbuds", "Phone stand", "-38%")
        assertTrue(server.received.any { it.startsWith("GET /api/v3/categories/2/products") && "page=0" in it })
    }

    @Test
    fun catalogTabGridOpensTheTappedCategoryWithItsProductsAndBackReturnsToIt() {
        ShadowChoreographer.setPaused(true) // frames as the clock moves: the small wheel turns without end
        val shell = main() as MainActivity
        showing(shell, "Wireless earbuds")
        TestServer.await(20_000) { ShadowDialog.getLatestDialog()?.isShowing == true } // the small wheel's first show opens the wheel
        ShadowDialog.getLatestDialog().onBackPressed()
        tap(shell, "Catalog")
        showing(shell, "Gadgets", "Audio", "Home", "Kitchen", "Coffee card")
        tap(shell, "Kitchen")
        TestServer.await(20_000) { shell.getTopFragmentOnCurrentStack() is CategoryFragment }
        showing(shell, "All", "Home", "Kitchen", "Pour-over coffee set", "-40%", "Chef knife") // the breadcrumbs, then its products
        assertTrue(server.received.any { it.startsWith("GET /api/v3/categories/31/products") })
        shell.onBackPressed()
        showing(shell, "Gadgets", "Coffee card") // the grid again
        tap(shell, "Gadgets")
        showing(shell, "Phone accessories")
        tap(shell, "Audio") // a subcategory: it takes its parent's place
        showing(shell, "Bluetooth speaker")
        shell.onBackPressed() // to the parent, then the grid
        showing(shell, "Phone accessories")
        shell.onBackPressed()
        TestServer.await { shell.getTopFragmentOnCurrentStack() is CatalogFragmentOld }
    }

    @Test
    fun currencyPickedAsTheProfileOpensItChangesItOnTheServerAndThePricesShown() {
        val user = Shopper.signIn(null)
        val pick = Shopper.start(CurrencyChangeActivity::class.java).get()
        showing(pick, "GBP - Pound sterling", "EUR - Euro", "USD - United States dollar")
        tap(pick, "GBP - Pound sterling")
        TestServer.await(20_000) { pick.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals("GBP", synchronized(server.state) { user.currency })
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        showing(shell, "Wireless earbuds", "£15.79", "£31.59") // 19.99 and 39.99 at 0.79
    }

    @Test
    @Config(shadows = [WebEngine::class])
    fun lifestyleFromItsDeeplinkShowsThePlayPriceAndAPaidPurchaseReachesTheServer() {
        val shell = main(bundleOf("fragmentTag" to "lifestyle"))
        val page = Shadow.extract<WebEngine>(shell.findViewById<WebView>(R.id.web_view))
        // segment 1 (no A/B test): the catalog's 99-year base plan without trial
        TestServer.await(20_000) { shell.findViewById<View>(R.id.view_content).isShown && "90% OFF | $799 | $99.99/year | Try now" in page.text.orEmpty() }
        assertTrue(server.received.any { it.startsWith("GET /api/v3/users/subscriptions/lifestyle") })
        BillingClient.isNextFlowPaid = true // Play takes the payment
        server.paymentsSucceed = true // and the server verifies the purchase
        page.navigate("./activate.html") // Try now
        TestServer.await(20_000) { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.button_subscribe) != null } } // a guest is asked for an email
        val guest = synchronized(server.state) { server.state.guest(server.state.bag(App.injector.userUUID!!)) }
        assertEquals(listOf("premium_in_app" to "lifestyle"), guest.subscriptions.map { it.plan.key to it.inAppId })
    }

    @Test
    fun coffeeCardShowsItsStickersCountAndTheCoffeeCardProducts() {
        val coffee = main(bundleOf("fragmentTag" to "coffee_card"))
        showing(coffee, "0 of 8 purchases", "Coffee beans 250 g")
        assertTrue(server.received.any { it.startsWith("GET /api/v3/categories/32/products") })
    }

    @Test
    fun flashSaleDialogFromThePushExtraActivatesTheSaleOnTheServer() {
        main { putExtra("from24hFlashSalePush", true) }
        val flashSale = { ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<TextView>(R.id.button_proceed)?.text == "Activate" } }
        TestServer.await(20_000) { flashSale() != null } // the small wheel may open its own dialog on the home too
        val dialog = flashSale()!!
        dialog.findViewById<View>(R.id.button_proceed).performClick()
        TestServer.await(20_000) { !dialog.isShowing }
        assertTrue(server.received.any { it.startsWith("POST /api/v2/users/flash_sale") })
        TestServer.await { App.injector.weeklyDropProducts.data?.flashSale?.isActivated == true }
    }

    @Test
    fun productFromTheHomeAddsToTheServerCartAndTheBadgeThenCloses() {
        ShadowChoreographer.setPaused(true) // frames as the clock moves: the product's coffee-card glow never ends
        val user = Shopper.signIn(null) // a cart of this test's own
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        showing(shell, "Wireless earbuds")
        TestServer.await(20_000) { ShadowDialog.getLatestDialog()?.isShowing == true } // the small wheel's first show opens the wheel
        ShadowDialog.getLatestDialog().onBackPressed()
        tap(shell, "Wireless earbuds")
        val product = { shell.getTopFragmentOnCurrentStack() as? ProductFragment }
        TestServer.await(20_000) { product() != null }
        showing(shell, "Bluetooth earbuds with a charging case.")
        TestServer.await(20_000) { product()!!.view!!.findViewById<View>(R.id.pager).visibility == View.VISIBLE } // the opening, which takes no taps, has ended
        shell.findViewById<View>(R.id.text_cart_add).performClick()
        TestServer.await(20_000) { shell.viewCartProductCount.count == 1 }
        showing(shell, "Go to cart")
        assertTrue(synchronized(server.state) { user.bag.cart.single().product.id == 1001L })
        shell.findViewById<View>(R.id.button_close).performClick()
        TestServer.await { product() == null && shell.getTopFragmentOnCurrentStack() is StoreFragment }
    }
}
