/*
 * Reads the first-version token record as a cached single object from the "Token" table; the token
 * upgrade performer reads it once and then drops its tables.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelCached;
import me.ralverex.ralverex.features.profile.model.dto.TokenTypeDatabaseVersion1;

public class TokenDatabaseModelVersion1 extends SimpleObjectDatabaseModelCached implements TokenDatabaseModelVersion1Interface {

    public TokenDatabaseModelVersion1() {
        super(TokenTypeDatabaseVersion1.class);
    }

    @Override
    protected String getTableName() {
        return "Token";
    }
}
