/*
 * Migrates the access token into the "accessTokenV2" object preference from either of two older
 * stores. This happens only when the user is authorized and that preference is empty. A token in
 * the older "accessToken" preference is converted to TokenType and moved in one transaction. Only
 * if that preference is empty too does the supplied migration run, which either copies the
 * first-version database record or just opens the database.
 */
package me.ralverex.ralverex.features.profile.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.DatabaseUpgradePerformer;
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface;
import me.ralverex.ralverex.features.common.model.preferences.Transaction;
import me.ralverex.ralverex.features.common.model.utils.RunnableWithParameter;
import me.ralverex.ralverex.features.profile.model.dto.TokenType;
import me.ralverex.ralverex.features.profile.model.dto.TokenTypeDatabaseVersion1;

public class TokenUpgradePerformer extends DatabaseUpgradePerformer {

    @Override
    protected void upgrade(SQLiteDatabase db) {
        upgradeIfRequired(preference -> {
            TokenTypeDatabaseVersion1 tokenVersion1 = (TokenTypeDatabaseVersion1) App.getInjector().getTokenDatabaseModelVersion1().get();
            if (tokenVersion1 != null) {
                preference.setSync(new TokenType(tokenVersion1));
            }
        });

        App.getInjector().getTokenDatabaseModelVersion1().executeDropTablesSql();
    }

    static void upgradeIfRequired() {
        upgradeIfRequired(preference -> App.getInjector().getDatabase().open());
    }

    /**
     * Synchronized on the class, so two threads cannot both see the empty preference and migrate
     * at the same time.
     */
    private synchronized static void upgradeIfRequired(RunnableWithParameter<PreferenceInterface<TokenType>> migration) {
        if (App.getInjector().isAuthorized()) {
            PreferenceInterface<TokenType> preference = App.getInjector().getObjectPreference("accessTokenV2", TokenType.class, null);

            if (preference.get() == null) {
                PreferenceInterface<TokenTypeDatabaseVersion1> preferenceVersion1 =
                        App.getInjector().getObjectPreference("accessToken", TokenTypeDatabaseVersion1.class, null);
                TokenTypeDatabaseVersion1 tokenVersion1 = preferenceVersion1.get();

                if (tokenVersion1 == null) {
                    migration.run(preference);
                } else {
                    // The converted token and the cleared old key go into the same begin/end
                    // transaction, so the old preference is emptied as the new one is filled.
                    Transaction.Companion.begin().put(preference, new TokenType(tokenVersion1)).put(preferenceVersion1, null).end();
                }
            }
        }
    }
}
