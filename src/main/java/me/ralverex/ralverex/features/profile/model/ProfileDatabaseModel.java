/*
 * Binds the stored-object model to ProfileType and the table "Profile", using the cached base
 * rather than the async one that the dictionary and country models extend.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelCached;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;

public class ProfileDatabaseModel extends SimpleObjectDatabaseModelCached implements ProfileDatabaseModelInterface {
    public ProfileDatabaseModel() {
        super(ProfileType.class);
    }

    @Override
    protected String getTableName() {
        return "Profile";
    }
}
