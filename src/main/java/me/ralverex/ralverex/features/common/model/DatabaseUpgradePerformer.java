/*
 * One migration step that runs its statements against an open database.
 */
package me.ralverex.ralverex.features.common.model;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseUpgradePerformer
{
    protected abstract void upgrade(SQLiteDatabase database);
}
