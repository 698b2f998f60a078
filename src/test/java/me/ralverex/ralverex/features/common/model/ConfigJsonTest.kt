/*
 * Parses configuration JSON with the app's Moshi adapter and checks the typed fields. The first
 * test also writes the config back with CommonUtils.toJson and parses it again, so nested objects
 * and BigDecimal values must survive both ways. The second test checks that the adapter drops
 * ab_id for one test name and keeps it for another.
 */
package me.ralverex.ralverex.features.common.model

import java.math.BigDecimal
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse
import me.ralverex.ralverex.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigJsonTest {
    /**
     * One adapter from the app's Moshi instance, used for every parse in these tests.
     */
    private val adapter = App.injector.moshi.adapter(ConfigResponse::class.java)

    @Test
    fun configWithNestedAndBigDecimalFieldsSurvivesARoundTrip() {
        // Decimals come both as JSON strings ("7.50", "2.99") and as a number (12.25), and each
        // must become the same BigDecimal.
        val json = """{"ab":{"segment":3,"ab_id":77,"ab_name":"checkout_v2","ab_var":1,"features":{"android_hint_checkout":true}},
            "bonus_points":{"percent_limit":30,"reasons":{"notifications_permission_usd":"7.50"}},
            "invite_friends":{"referral_registration_usd":12.25},
            "sms":{"preselected_size":5},
            "store_free_shipping_premium_discount_usd":"2.99","show_dd_on_start":false}"""
        val config = adapter.fromJson(json)!!
        assertEquals(3, config.abTest.segment)
        assertEquals(77L, config.abTest.abTestId)
        assertEquals(30, config.bonusPoints.bonusPointsPercentLimit)
        assertEquals(BigDecimal("7.50"), config.bonusPoints.bonusPointsForNotificationsPermissionInUsd)
        // The JSON has no value for this field, so 10,000 must come from the config's own default.
        assertEquals(10_000, config.bonusPoints.bonusPointsForRegistration)
        assertEquals(BigDecimal("12.25"), config.inviteFriends.bonusPointsForRegistrationInUsd)
        assertEquals(BigDecimal("2.99"), config.storeFreeShippingPremiumDiscountUsd)
        assertEquals(false, config.isShowDropsOnStart)

        // Serialise and parse again. The sms size is checked only on this second pass.
        val again = adapter.fromJson(CommonUtils.toJson(config))!!
        assertEquals(77L, again.abTest.abTestId)
        assertEquals(BigDecimal("7.50"), again.bonusPoints.bonusPointsForNotificationsPermissionInUsd)
        assertEquals(BigDecimal("2.99"), again.storeFreeShippingPremiumDiscountUsd)
        assertEquals(5, again.smsInvite.preselectedSize)
    }

    @Test
    fun unsupportedClientSideTestLosesItsId() {
        // Only the name differs between these two tests: the first loses its id, while its _v2
        // name keeps id 6.
        val dropped = adapter.fromJson("""{"ab":{"ab_id":5,"ab_name":"android_spin_temu"}}""")!!
        assertNull(dropped.abTest.abTestId)
        val kept = adapter.fromJson("""{"ab":{"ab_id":6,"ab_name":"android_spin_temu_v2"}}""")!!
        assertEquals(6L, kept.abTest.abTestId)
    }
}
