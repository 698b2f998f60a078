/*
 * Converts a stored version 2 profile to version 8. It reads the row as
 * ProfileTypeDatabaseVersion2, builds a ProfileTypeDatabaseVersion8 from it and saves that with
 * setObject.
 */
package me.ralverex.ralverex.features.profile.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.DatabaseUpgradePerformer;
import me.ralverex.ralverex.features.profile.model.dto.ProfileTypeDatabaseVersion2;
import me.ralverex.ralverex.features.profile.model.dto.ProfileTypeDatabaseVersion8;

public class ProfileDatabaseModelVersionSince2To8UpgradePerformer extends DatabaseUpgradePerformer {
    /**
     * Resolved from App's injector when the performer is constructed, so the injector must exist
     * before then.
     */
    private final ProfileDatabaseModelInterface profileDatabaseModel = App.getInjector().getProfileDatabaseModel();

    @Override
    protected void upgrade(SQLiteDatabase db) {
        ProfileTypeDatabaseVersion2 profile = (ProfileTypeDatabaseVersion2) profileDatabaseModel.get(ProfileTypeDatabaseVersion2.class);
        if (profile != null) {
            profileDatabaseModel.setObject(new ProfileTypeDatabaseVersion8(profile));
        }
    }
}
