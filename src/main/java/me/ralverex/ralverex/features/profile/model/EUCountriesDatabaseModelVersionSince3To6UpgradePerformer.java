/*
 * Rewraps stored countries for version 6. It reads the table as a bare list of EUCountry and, when
 * one is found, writes it back inside EUCountriesTypeDatabaseVersion6.
 */
package me.ralverex.ralverex.features.profile.model;

import android.database.sqlite.SQLiteDatabase;

import com.squareup.moshi.Types;

import java.util.List;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.DatabaseUpgradePerformer;
import me.ralverex.ralverex.features.profile.model.dto.EUCountriesTypeDatabaseVersion6;

public class EUCountriesDatabaseModelVersionSince3To6UpgradePerformer extends DatabaseUpgradePerformer {
    private final EUCountriesDatabaseModelVersion6Interface euCountriesDatabaseModel = App.getInjector().getEUCountriesDatabaseModelVersion6();

    @Override
    protected void upgrade(SQLiteDatabase db) {
        try {
            // Moshi's Types builds List<EUCountry> at runtime, so the stored value can be read as
            // that generic list.
            List<EUCountriesTypeDatabaseVersion6.EUCountry> euCountries = (List<EUCountriesTypeDatabaseVersion6.EUCountry>) euCountriesDatabaseModel.get(Types.newParameterizedType(List.class, EUCountriesTypeDatabaseVersion6.EUCountry.class));
            // A null read skips the write, and any Throwable in either step is caught, so the
            // upgrade always returns.
            if (euCountries != null) {
                euCountriesDatabaseModel.set(new EUCountriesTypeDatabaseVersion6(euCountries));
            }
        } catch (Throwable unused) {
        }
    }
}
