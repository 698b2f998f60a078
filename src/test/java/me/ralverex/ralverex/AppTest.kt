/*
 * Robolectric test that the manifest's application is App, that App's static accessors and its
 * injector all return that same object, and that the injector's install UUID and config model stay
 * the same across reads.
 */
package me.ralverex.ralverex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appStartsFromTheManifestAndHandsOutItsInjector() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(app, App.getInstance())
        assertSame(app, App.injector.applicationContext)
        // The install UUID is made once and kept.
        val uuid = App.injector.userUUID
        assertTrue(uuid.isNotEmpty())
        // The Kotlin property and the Java getter reach one value.
        assertEquals(uuid, App.getInjector().getUserUUID())
        // The models are created once and shared.
        assertSame(App.injector.config, App.injector.config)
    }
}
