/*
 * Upgrades an existing Birthdays table by appending the PhotoUrl, FacebookId and FacebookUrl text
 * columns.
 */
package me.ralverex.ralverex.features.birthdays.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.features.common.model.DatabaseUpgradePerformer;

public class BirthdaysDatabaseModelVersionSince5To7UpgradePerformer extends DatabaseUpgradePerformer {
    @Override
    protected void upgrade(SQLiteDatabase db) {
        // Added columns are nullable without defaults, so existing rows read NULL; rerunning fails
        // because SQLite rejects duplicate columns.
        db.execSQL("alter table Birthdays add column PhotoUrl text;");
        db.execSQL("alter table Birthdays add column FacebookId text;");
        db.execSQL("alter table Birthdays add column FacebookUrl text;");
    }
}
