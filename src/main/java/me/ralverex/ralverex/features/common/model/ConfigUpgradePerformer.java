/*
 * Moves the stored config from the Config table into the config preference, but only when that
 * preference is empty, and then drops the Config tables.
 */
package me.ralverex.ralverex.features.common.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.dto.ConfigResponse;
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface;
import me.ralverex.ralverex.features.common.model.utils.RunnableWithParameter;

public class ConfigUpgradePerformer extends DatabaseUpgradePerformer {
    @Override
    protected void upgrade(SQLiteDatabase db) {
        // The cast is needed because RunnableWithParameter hands the preference over untyped. A
        // null row leaves the preference unset.
        upgradeIfRequired(preference -> {
            ConfigResponse configResponse = (ConfigResponse) App.getInjector().getConfigDatabaseModel().get();
            if (configResponse != null) {
                ((PreferenceInterface)preference).setSync(configResponse);
            }
        });

        // The drop runs even when the preference was already filled, so the Config table is
        // removed either way.
        App.getInjector().getConfigDatabaseModel().executeDropTablesSql();
    }

    static void upgradeIfRequired() {
        // Opens the database only while the config preference is still empty.
        upgradeIfRequired(preference -> App.getInjector().getDatabase().open());
    }

    /**
     * Runs the step only when preference.get() returns null; otherwise it does nothing.
     */
    private static void upgradeIfRequired(RunnableWithParameter runnable) {
        PreferenceInterface preference = Config.getConfigPreference();
        if (preference.get() == null) {
            runnable.run(preference);
        }
    }
}
