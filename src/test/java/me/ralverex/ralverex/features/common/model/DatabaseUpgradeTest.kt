/*
 * Robolectric tests of two upgrade paths: a database file left at version 10 with its own Config
 * and Recipient tables, and an install whose stored country predates the store preference. The
 * first test writes the old schema by hand, clears the config preference, opens the app's Database
 * once, then checks both the preference and the file. The second test seeds shared preferences
 * directly and runs the upgrade performer on preference objects built by the injector. The old
 * file and the cleared preference must both exist before Database opens, because opening it is
 * what moves the data.
 */
package me.ralverex.ralverex.features.common.model

import android.database.sqlite.SQLiteDatabase
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.preferences.BasePreference
import me.ralverex.ralverex.features.profile.model.ProfileCountryToStoreUpgradePerformer
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {
    @Test
    fun oldDatabaseIsUpgradedAndItsConfigMovesIntoPreferences() {
        val app = RuntimeEnvironment.getApplication()
        // Deleting first lets openOrCreateDatabase below start from an empty file, so no table or
        // version left at this path by another test can change what the upgrade sees.
        app.deleteDatabase("database")
        val path = app.getDatabasePath("database")
        // A version-10 database as an older release left it: the config in its own table.
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            db.execSQL("create table Config (_id integer primary key, Value text not null)")
            // The JSON holds segment 4 and show_dd_on_start false, which the asserts below read
            // back as abTest.segment and isShowDropsOnStart.
            db.execSQL("insert into Config (_id, Value) values (0, ?)", arrayOf("""{"ab":{"segment":4},"show_dd_on_start":false}"""))
            db.execSQL("create table Recipient (_id integer primary key)")
            // Version 10 is what makes the later open run the upgrade; the assert below expects it
            // to end at 13.
            db.version = 10
        }
        Config.configPreference.set(null) // this install never stored a config in preferences

        Database(app).open()

        // The !! fails the test at once if opening the database did not fill the preference.
        val config = Config.configPreference.get()!!
        assertEquals(4, config.abTest.segment)
        assertEquals(false, config.isShowDropsOnStart)
        // Opened read-only, so checking the result cannot itself change the schema or the version.
        SQLiteDatabase.openDatabase(path.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            assertEquals(13, db.version)
            // A count of 0 means the upgrade dropped both old tables.
            db.rawQuery("select name from sqlite_master where type = 'table' and name in ('Config', 'Recipient')", null).use {
                assertEquals(0, it.count)
            }
        }
    }

    @Test
    fun anOldInstallsWorldwideCountryMovesToTheWorldwideStore() {
        // commit writes synchronously, so the performer below sees userCountry WW and no
        // userStore.
        BasePreference.getSharedPreferences(null).edit().putString("userCountry", "WW").remove("userStore").commit()
        val store = App.injector.getEnumPreference("userStore", ProfileType.Store::class.java, null)
        val currency = App.injector.getObjectPreference("userCurrency", Currency::class.java, null)

        // Only the store is asserted; the currency preference is passed to the performer, but its
        // value is not checked.
        ProfileCountryToStoreUpgradePerformer.upgradeIfRequired(store, currency)

        assertEquals(ProfileType.Store.WW, store.get())
    }
}
