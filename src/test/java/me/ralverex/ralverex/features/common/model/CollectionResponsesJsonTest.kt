/*
 * Checks that each of three list responses, when parsed by the app's Moshi instance, drops a null
 * entry from its collection and leaves an empty list.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.profile.model.dto.BonusPointsInfoResponse
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsResponse
import me.ralverex.ralverex.features.shop.model.dto.ProductsInStoreResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionResponsesJsonTest {
    /**
     * The reified T gives Moshi its class. The !! fails the test if the JSON parses to null.
     */
    private inline fun <reified T> parse(json: String): T = App.injector.moshi.adapter(T::class.java).fromJson(json)!!

    @Test
    fun aNullInACollectionWithoutNullsIsLeftOut() {
        assertEquals(0, parse<BonusPointsInfoResponse>("""{"collection":[null]}""").items.size)
        assertEquals(0, parse<SubscriptionsResponse>("""{"collection":[null]}""").subscriptions.size)
        // The store products response also takes the paging fields, so they are given here.
        assertEquals(0, parse<ProductsInStoreResponse>("""{"collection":[null],"page":1,"per_page":20,"is_last_page":true}""").products.size)
    }
}
