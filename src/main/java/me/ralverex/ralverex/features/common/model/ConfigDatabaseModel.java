/*
 * Stores a ConfigResponse object in a table named Config, using the storage behaviour of
 * SimpleObjectDatabaseModelCachedAsync.
 */
package me.ralverex.ralverex.features.common.model;

import me.ralverex.ralverex.features.common.model.dto.ConfigResponse;

public class ConfigDatabaseModel extends SimpleObjectDatabaseModelCachedAsync implements ConfigDatabaseModelInterface {
    public ConfigDatabaseModel() {
        super(ConfigResponse.class);
    }

    @Override
    protected String getTableName() {
        return "Config";
    }
}
