package me.ralverex.ralverex.features.common.presenter

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.TestServer
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.dev.model.ABTestsSetSegment
import me.ralverex.ralverex.features.shop.model.CartItemAddRequest
import me.ralverex.ralverex.features.shop.view.CatalogFragmentOld
import me.ralverex.ralverex.features.shop.view.CategoryFragment
import me.ralverex.ralverex.features.shop.view.StoreFragment
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreShellTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun MainActivity.tap(id: Int) {
        findViewById<View>(id)!!.performClick()
        TestServer.await { true }
    }

    private val MainActivity.top get() = getTopFragmentOnCurrentStack()?.javaClass?.simpleName

    /** A signed-out shopper of the given A/B segment (3 and 5 get the bundle offer) with the config loaded. */
    private fun shopper(segment: Int) {
        TestServer.use()
        App.injector.config.requestConfig()
        TestServer.await { !App.injector.config.isUpdating }
        App.injector.models.logout()
        App.injector.weeklyDropProducts.clearAndNotify() // the drops data comes for this shopper
        val setSegment = ABTestsSetSegment()
        setSegment.requestSetAbSegment(segment)
        TestServer.await { !setSegment.isUpdating }
    }

    @Test
    fun theDropsScreenLeadsToTheShellWhoseTabsSwitchAndWhoseBadgeCountsTheServerCart() {
        shopper(1)
        val content = App.injector.cart.cartContentForCheckout
        content.clearAndRequestCart()
        TestServer.await { !content.isUpdating }
        val add = CartItemAddRequest(App.injector.cart, 1001, 10011, null, true, 0)
        add.requestCartItemAdd()
        TestServer.await { !add.isUpdating && !content.isUpdating }
        assertNull(add.error)

        val drops = Robolectric.buildActivity(WeeklyDropActivity::class.java).setup().get()
        TestServer.await(20_000) { App.injector.weeklyDropProducts.data != null }
        drops.findViewById<View>(R.id.button_close)!!.performClick()
        assertTrue(drops.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val shell = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestServer.await(20_000) { shell.viewCartProductCount.count == 1 }
        assertEquals("home", shell.getCurrentFragmentStackTag())
        assertEquals(StoreFragment::class.java.simpleName, shell.top)
        shell.tap(R.id.view_cart)
        assertEquals(CartFragment::class.java.simpleName, shell.top)
        shell.tap(R.id.view_catalog)
        assertEquals(CatalogFragmentOld::class.java.simpleName, shell.top)
        shell.tap(R.id.view_home)
        assertEquals("home", shell.getCurrentFragmentStackTag())
        // no bundle or premium offer for this shopper: the bar offers invite friends
        assertEquals(View.VISIBLE, shell.viewInviteFriends.visibility)
        assertEquals(View.GONE, shell.viewSubscriptionBundle.visibility)
    }

    /** The shell opened on a category of the catalog, as a deeplink opens it. */
    private fun catalogWithCategory(): MainActivity {
        val intent = Intent(app, MainActivity::class.java).putParcelableArrayListExtra("fragments", arrayListOf(
            bundleOf("fragmentTag" to "catalog"), bundleOf("fragmentTag" to "category", "categoryId" to 21L, "isFromCatalog" to true)))
        val shell = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        TestServer.await { shell.top == CategoryFragment::class.java.simpleName }
        return shell
    }

    @Test
    fun eachTabKeepsItsStackASecondTapPopsItAndBackPopsBeforeTheShellCloses() {
        shopper(1)
        val shell = catalogWithCategory()
        shell.tap(R.id.view_cart) // another tab, its own stack
        assertEquals(CartFragment::class.java.simpleName, shell.top)
        shell.tap(R.id.view_catalog) // back on the catalog: the category is still open
        assertEquals(CategoryFragment::class.java.simpleName, shell.top)
        shell.tap(R.id.view_catalog) // the current tab again: the category closes
        assertEquals(CatalogFragmentOld::class.java.simpleName, shell.top)
        shell.tap(R.id.view_catalog) // again, at the root: it stays
        assertEquals(CatalogFragmentOld::class.java.simpleName, shell.top)

        val other = catalogWithCategory()
        other.onBackPressed() // back pops the category first
        TestServer.await { true }
        assertEquals(CatalogFragmentOld::class.java.simpleName, other.top)
        assertTrue(!other.isFinishing)
        other.onBackPressed() // nothing left to pop: the shell closes
        assertTrue(other.isFinishing)
    }

    @Test
    fun theBarOffersTheBundleWhileTheDropsDataHasOne() {
        shopper(3)
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.await(20_000) { App.injector.weeklyDropProducts.data?.bundleOffer != null && shell.viewSubscriptionBundle.visibility == View.VISIBLE }
        assertEquals(View.GONE, shell.viewInviteFriends.visibility)
        assertTrue(shell.textSubscriptionBundle.text.contains("$"))
    }
}
