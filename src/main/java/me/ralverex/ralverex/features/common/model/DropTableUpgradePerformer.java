/*
 * Upgrade step that removes tables, either through a model's own drop statements or by a single
 * table name.
 */
package me.ralverex.ralverex.features.common.model;

import android.database.sqlite.SQLiteDatabase;

import me.ralverex.ralverex.features.common.view.utils.Formatter;

public class DropTableUpgradePerformer extends DatabaseUpgradePerformer
{
    private String tableName;
    private DatabaseBase.DatabaseModelInterface databaseModel;

    DropTableUpgradePerformer(DatabaseBase.DatabaseModelInterface databaseModel)
    {
        this.databaseModel = databaseModel;
    }

    DropTableUpgradePerformer(String tableName)
    {
        this.tableName = tableName;
    }

    @Override
    protected void upgrade(SQLiteDatabase database)
    {
        // The name constructor leaves the model null, so this branch uses the name; the model
        // constructor delegates to the model's drop SQL on the connection being upgraded.
        if (databaseModel == null)
        {
            database.execSQL(Formatter.formatStringForMachine("drop table if exists %s;", tableName));
        }
        else
        {
            databaseModel.executeDropTablesSql(database);
        }
    }
}
