/*
 * Groups upgrade steps under the schema version they bring the database to; the helper's upgrade
 * routine runs a group only when that version is above the one reached so far.
 */
package me.ralverex.ralverex.features.common.model;

import android.database.sqlite.SQLiteDatabase;

class DatabaseUpgradePerformerToVersion
{
    private final int currentDatabaseVersion;
    private final DatabaseUpgradePerformer[] upgradePerformers;

    DatabaseUpgradePerformerToVersion(int currentDatabaseVersion, DatabaseUpgradePerformer... upgradePerformers)
    {
        this.currentDatabaseVersion = currentDatabaseVersion;
        this.upgradePerformers = upgradePerformers;
    }

    void upgrade(SQLiteDatabase database)
    {
        // Steps run in the order passed to the constructor.
        for (DatabaseUpgradePerformer databaseUpgradePerformer: upgradePerformers)
        {
            databaseUpgradePerformer.upgrade(database);
        }
    }

    int getCurrentDatabaseVersion()
    {
        return currentDatabaseVersion;
    }
}
