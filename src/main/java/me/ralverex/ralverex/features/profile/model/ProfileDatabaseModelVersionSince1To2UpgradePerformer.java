/*
 * Reads the stored profile as ProfileTypeDatabaseVersion2, sets its country to "GB" and writes it
 * back with setObject. A null read skips the write.
 */
package me.ralverex.ralverex.features.profile.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.DatabaseUpgradePerformer;
import me.ralverex.ralverex.features.profile.model.dto.ProfileTypeDatabaseVersion2;

public class ProfileDatabaseModelVersionSince1To2UpgradePerformer extends DatabaseUpgradePerformer {
    private final ProfileDatabaseModelInterface profileDatabaseModel = App.getInjector().getProfileDatabaseModel();

    @Override
    protected void upgrade(SQLiteDatabase db) {
        ProfileTypeDatabaseVersion2 profile = (ProfileTypeDatabaseVersion2) profileDatabaseModel.get(ProfileTypeDatabaseVersion2.class);
        if (profile != null) {
            profile.setCountry("GB");
            profileDatabaseModel.setObject(profile);
        }
    }
}
