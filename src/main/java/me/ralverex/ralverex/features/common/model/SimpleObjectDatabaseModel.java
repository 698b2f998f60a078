/*
 * Stores one object as JSON in a single-row table with a fixed _id of 0 and a Value text column.
 * Writing replaces that row, writing null empties the table, and reading deserializes the first
 * row with the type given at construction or per call. Subclasses only supply the table name; the
 * open-on-demand insert, delete and query helpers come from DatabaseModel.
 */
package me.ralverex.ralverex.features.common.model;

import android.content.ContentValues;

import java.lang.reflect.Type;

import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.utils.CommonUtils;

public abstract class SimpleObjectDatabaseModel extends DatabaseBase.DatabaseModel implements SimpleObjectDatabaseModelInterface
{
    /**
     * Target type for get() with no argument.
     */
    private final Type type;

    public SimpleObjectDatabaseModel(Type type)
    {
        this.type = type;
    }

    @Override
    protected String[] getCreateTablesIfNotExistSql()
    {
        return new String[]{
            Formatter.formatStringForMachine("create table if not exists %s (_id integer primary key, Value text not null);", getTableName())
        };
    }

    @Override
    public String[] getDropTablesSql()
    {
        return new String[]{
            Formatter.formatStringForMachine("drop table if exists %s;", getTableName()),
        };
    }

    protected abstract String getTableName();

    @Override
    public void set(Object value)
    {
        setObject(value);
    }

    @Override
    public void setObject(Object value)
    {
        if (value == null)
        {
            clearTable(getTableName());
        }
        else
        {
            String json = CommonUtils.toJson(value);
            ContentValues contentValues = new ContentValues();
            // A constant key makes replace overwrite the previous row, so these writers keep at
            // most one row in the table.
            contentValues.put("_id", 0);
            contentValues.put("Value", json);
            insertOrReplace(getTableName(), contentValues);
        }
    }

    /**
     * Stores an already-serialized string, skipping toJson; the async cached subclass writes
     * through this.
     */
    public void setJsonString(String json)
    {
        if (json == null)
        {
            clearTable(getTableName());
        }
        else
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", 0);
            contentValues.put("Value", json);
            insertOrReplace(getTableName(), contentValues);
        }
    }

    @Override
    public Object get()
    {
        DatabaseBase.CursorWrapper cursor = query(getTableName());
        // An empty table gives a null string, which is passed on to fromJson.
        String json = (cursor.moveToFirst() ? cursor.getString("Value") : null);
        cursor.close();
        return CommonUtils.fromJson(json, type);
    }

    @Override
    public Object get(Type type)
    {
        DatabaseBase.CursorWrapper cursor = query(getTableName());
        String json = (cursor.moveToFirst() ? cursor.getString("Value") : null);
        cursor.close();
        return CommonUtils.fromJson(json, type);
    }
}
