/*
 * Moves the signed-in user's profile out of its old database table into a profile preference, then
 * drops that table. Both paths act only when the user is authorized and the preference is still
 * empty. The database path copies a stored profile if one exists, while the no-argument entry
 * point only opens the database through the injector.
 */
package me.ralverex.ralverex.features.profile.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.DatabaseUpgradePerformer;
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface;
import me.ralverex.ralverex.features.common.model.utils.RunnableWithParameter;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;

public class ProfileUpgradePerformer extends DatabaseUpgradePerformer {

    @Override
    protected void upgrade(SQLiteDatabase db) {
        upgradeIfRequired(preference -> {
            ProfileType profileType = (ProfileType) App.getInjector().getProfileDatabaseModel().get();
            if (profileType != null) {
                preference.setSync(profileType);
            }
        });

        // This runs even when nothing was copied, so the legacy tables are removed after every
        // upgrade pass.
        App.getInjector().getProfileDatabaseModel().executeDropTablesSql();
    }

    static void upgradeIfRequired() {
        upgradeIfRequired(preference -> App.getInjector().getDatabase().open());
    }

    private static void upgradeIfRequired(RunnableWithParameter<PreferenceInterface<ProfileType>> migration) {
        if (App.getInjector().isAuthorized()) {
            PreferenceInterface<ProfileType> profilePreference = Profile.getProfilePreference();

            if (profilePreference.get() == null) {
                migration.run(profilePreference);
            }
        }
    }
}
