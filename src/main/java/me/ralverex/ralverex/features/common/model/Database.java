/*
 * Defines the app's SQLite database: its name, its current version 13, the models it holds, and
 * the upgrade steps for each version. getUpgradePerformers pairs each target version from 2 to 13
 * with a list of steps. Within an entry, the steps are listed in the order they appear. Both the
 * step list and the model list are built from App.getInjector(), so the injector must be ready
 * before this class is used. The highest version in the step list equals the value returned by
 * getDatabaseVersion.
 */
package me.ralverex.ralverex.features.common.model;

import android.content.Context;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.birthdays.model.BirthdaysDatabaseModelVersion5;
import me.ralverex.ralverex.features.birthdays.model.BirthdaysDatabaseModelVersionSince5To7UpgradePerformer;
import me.ralverex.ralverex.features.profile.model.EUCountriesDatabaseModelVersionSince3To6UpgradePerformer;
import me.ralverex.ralverex.features.profile.model.ProfileDatabaseModelVersionSince1To2UpgradePerformer;
import me.ralverex.ralverex.features.profile.model.ProfileDatabaseModelVersionSince2To8UpgradePerformer;
import me.ralverex.ralverex.features.profile.model.ProfileDatabaseModelVersionSince8To9UpgradePerformer;
import me.ralverex.ralverex.features.profile.model.ProfileUpgradePerformer;
import me.ralverex.ralverex.features.profile.model.TokenUpgradePerformer;

public class Database extends DatabaseBase {
    @Override
    protected DatabaseUpgradePerformerToVersion[] getUpgradePerformers() {
        // A new array is built on every call. Some steps reuse the injector's model instances, and
        // others create their own.
        return new DatabaseUpgradePerformerToVersion[]{
                new DatabaseUpgradePerformerToVersion(2, new DatabaseUpgradePerformer[]{
                        new ProfileDatabaseModelVersionSince1To2UpgradePerformer()
                }),
                new DatabaseUpgradePerformerToVersion(3, new DatabaseUpgradePerformer[]{
                        App.getInjector().getEUCountriesDatabaseModelVersion6().getCreateTablesIfNotExistUpgradePerformer(),
                }),
                new DatabaseUpgradePerformerToVersion(4, new DatabaseUpgradePerformer[]{
                        App.getInjector().getConfigDatabaseModel().getCreateTablesIfNotExistUpgradePerformer(),
                }),
                new DatabaseUpgradePerformerToVersion(5, new DatabaseUpgradePerformer[]{
                        new CreateTablesIfNotExistUpgradePerformer(new BirthdaysDatabaseModelVersion5()),
                }),
                new DatabaseUpgradePerformerToVersion(6, new DatabaseUpgradePerformer[]{
                        new EUCountriesDatabaseModelVersionSince3To6UpgradePerformer(),
                        App.getInjector().getDictionaryDatabaseModel().getCreateTablesIfNotExistUpgradePerformer(),
                }),
                new DatabaseUpgradePerformerToVersion(7, new DatabaseUpgradePerformer[]{
                        new BirthdaysDatabaseModelVersionSince5To7UpgradePerformer(),
                }),
                new DatabaseUpgradePerformerToVersion(8, new DatabaseUpgradePerformer[]{
                        new TokenUpgradePerformer(),
                        new ProfileDatabaseModelVersionSince2To8UpgradePerformer(),
                }),
                new DatabaseUpgradePerformerToVersion(9, new DatabaseUpgradePerformer[]{
                        new ProfileDatabaseModelVersionSince8To9UpgradePerformer(),
                        new DropTableUpgradePerformer(App.getInjector().getEUCountriesDatabaseModelVersion6()),
                }),
                new DatabaseUpgradePerformerToVersion(10, new DatabaseUpgradePerformer[]{
                        new ProfileUpgradePerformer(),
                }),
                new DatabaseUpgradePerformerToVersion(11, new DatabaseUpgradePerformer[]{
                        new ConfigUpgradePerformer(),
                        new DropTableUpgradePerformer(App.getInjector().getProfileDatabaseModel()),
                        new DropTableUpgradePerformer(App.getInjector().getEUCountriesDatabaseModelVersion6()),
                        new DropTableUpgradePerformer(App.getInjector().getTokenDatabaseModelVersion1()),
                        new DropTableUpgradePerformer("Recipient"),
                }),
                new DatabaseUpgradePerformerToVersion(12, new DatabaseUpgradePerformer[]{
                        new DropTableUpgradePerformer(App.getInjector().getDictionaryDatabaseModel()),
                }),
                new DatabaseUpgradePerformerToVersion(13, new DatabaseUpgradePerformer[]{
                        new DropTableUpgradePerformer(App.getInjector().getDeliveryOptionsByMerchantsDatabaseModel()),
                }),
        };
    }

    public Database(Context context) {
        // The first model array is empty. The second lists seven models from the injector, some of
        // whose tables the upgrade steps above drop.
        super(context, new DatabaseModelInterface[]{
        }, new DatabaseModelInterface[]{
                App.getInjector().getConfigDatabaseModel(),

                App.getInjector().getProfileDatabaseModel(),

                App.getInjector().getTokenDatabaseModelVersion1(),

                App.getInjector().getEUCountriesDatabaseModelVersion6(),

                App.getInjector().getDictionaryDatabaseModel(),

                App.getInjector().getBirthdaysDatabaseModel(),

                App.getInjector().getDeliveryOptionsByMerchantsDatabaseModel(),
        });
    }

    @Override
    protected final String getDatabaseName() {
        return "database";
    }

    @Override
    protected final int getDatabaseVersion() {
        // This must equal the highest target version in getUpgradePerformers, which is currently
        // 13.
        return 13;
    }
}
