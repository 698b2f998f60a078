/*
 * Converts a stored version 8 profile into the current ProfileType and saves it; a null read skips
 * the write.
 */
package me.ralverex.ralverex.features.profile.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.DatabaseUpgradePerformer;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;
import me.ralverex.ralverex.features.profile.model.dto.ProfileTypeDatabaseVersion8;

public class ProfileDatabaseModelVersionSince8To9UpgradePerformer extends DatabaseUpgradePerformer {
    private final ProfileDatabaseModelInterface profileDatabaseModel = App.getInjector().getProfileDatabaseModel();

    @Override
    protected void upgrade(SQLiteDatabase db) {
        ProfileTypeDatabaseVersion8 profile = (ProfileTypeDatabaseVersion8) profileDatabaseModel.get(ProfileTypeDatabaseVersion8.class);
        if (profile != null) {
            // Unlike the version 2 and version 8 steps, this write goes through set rather than
            // setObject.
            profileDatabaseModel.set(new ProfileType(profile));
        }
    }
}
