/*
 * Binds the stored-object model to EUCountriesTypeDatabaseVersion6 and the table "EUCountries";
 * everything else, including reads and writes, comes from the inherited base class.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelCachedAsync;
import me.ralverex.ralverex.features.profile.model.dto.EUCountriesTypeDatabaseVersion6;

public class EUCountriesDatabaseModelVersion6 extends SimpleObjectDatabaseModelCachedAsync implements EUCountriesDatabaseModelVersion6Interface {
    public EUCountriesDatabaseModelVersion6() {
        super(EUCountriesTypeDatabaseVersion6.class);
    }

    @Override
    protected String getTableName() {
        return "EUCountries";
    }
}
