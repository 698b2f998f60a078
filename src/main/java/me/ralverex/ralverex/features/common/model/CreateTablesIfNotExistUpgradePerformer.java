/*
 * Turns a database model into one upgrade step that runs the model's create-tables-if-not-exists
 * SQL on the database being upgraded.
 */
package me.ralverex.ralverex.features.common.model;

import android.database.sqlite.SQLiteDatabase;

class CreateTablesIfNotExistUpgradePerformer extends DatabaseUpgradePerformer {
    /**
     * The model whose tables get created; it is supplied by the caller.
     */
    private final DatabaseBase.DatabaseModelInterface databaseModel;

    CreateTablesIfNotExistUpgradePerformer(DatabaseBase.DatabaseModelInterface databaseModel) {
        this.databaseModel = databaseModel;
    }

    @Override
    protected void upgrade(SQLiteDatabase db) {
        databaseModel.executeCreateTablesIfNotExistSql(db);
    }
}
