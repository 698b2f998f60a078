package me.ralverex.ralverex.features.common.model.dto

import org.junit.Assert.assertEquals
import org.junit.Test

class GeoTest {
    private val geo = Geo(
        emptyList(),
        listOf(Currency("USD", "United States dollar", "$"), Currency("CAD", "Canadian dollar", "$"),
            Currency("GBP", "Pound sterling", "£"), Currency("JPY", "Japanese yen", "¥")),
        emptySet(),
        setOf("USD", "GBP", "CAD", "CHF"), // CHF has no entry, JPY isn't supported
    )

    private fun codes(search: String) = geo.findSupportedCurrencies(search).map { it.code }

    @Test
    fun currencySearchMatchesTokenPrefixesInOrderAmongTheSupportedOnesByCode() {
        assertEquals(listOf("CAD", "GBP", "USD"), codes("  "))
        assertEquals(listOf("CAD", "USD"), codes("dollar"))
        assertEquals(listOf("USD"), codes("States dol")) // skipped leading tokens, then prefixes that follow on
        assertEquals(listOf("USD"), codes("united-states"))
        assertEquals(emptyList<String>(), codes("dol us")) // out of order
        assertEquals(emptyList<String>(), codes("united dollar")) // a gap after the first match
        assertEquals(emptyList<String>(), codes("yen")) // not supported
        assertEquals(listOf("GBP"), codes("£ pound")) // signs are separators
    }
}
