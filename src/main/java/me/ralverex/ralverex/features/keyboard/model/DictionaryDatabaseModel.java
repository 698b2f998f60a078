/*
 * Binds the stored-object model to DictionaryResponse and the table name "Dictionary"; reading and
 * writing are inherited from SimpleObjectDatabaseModelCachedAsync.
 */
package me.ralverex.ralverex.features.keyboard.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelCachedAsync;
import me.ralverex.ralverex.features.keyboard.model.dto.DictionaryResponse;

public class DictionaryDatabaseModel extends SimpleObjectDatabaseModelCachedAsync implements DictionaryDatabaseModelInterface {
    public DictionaryDatabaseModel() {
        super(DictionaryResponse.class);
    }

    @Override
    protected String getTableName() {
        return "Dictionary";
    }
}
