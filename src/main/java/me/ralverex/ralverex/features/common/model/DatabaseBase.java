/*
 * Manages one SQLite database shared by a set of table models. The open step creates it through
 * SQLiteOpenHelper, whose create and upgrade callbacks run the models' table SQL and the ordered
 * upgrade steps. Every model then gets one shared wrapper that reads the current connection.
 * Models open the database lazily on first use, locking the same DatabaseBase instance that open
 * synchronizes on. Subclasses provide the name, version and upgrade steps, and CursorWrapper gives
 * callers null-aware column reads.
 */
package me.ralverex.ralverex.features.common.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.ralverex.ralverex.utils.LogUtils;

public abstract class DatabaseBase
{
    /**
     * Current table models; their create SQL runs when the database is first created.
     */
    private final List databaseModels = new ArrayList<>();
    /**
     * Models kept only so they receive the shared wrapper too; no create SQL is run for them.
     */
    private final List oldDatabaseModels = new ArrayList<>();
    protected final Context context;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabaseWrapper databaseWrapper;
    /**
     * Null until open succeeds; the helper callbacks also set it before getWritableDatabase
     * returns.
     */
    protected SQLiteDatabase database;

    /**
     * The current-model array must be non-null, while oldDatabaseModels may be null. Every entry
     * must be a DatabaseModel or the cast throws. Each model gets a back reference to this
     * instance, which it uses as lock and opener the first time it needs the database.
     */
    public DatabaseBase(Context context, DatabaseModelInterface[] databaseModels, DatabaseModelInterface[] oldDatabaseModels)
    {
        this.context = context;
        for (DatabaseModelInterface databaseModelInterface: databaseModels)
        {
            DatabaseModel databaseModel = (DatabaseModel) databaseModelInterface;
            databaseModel.databaseInternal = this;
            this.databaseModels.add(databaseModel);
        }
        if (oldDatabaseModels != null)
        {
            for (DatabaseModelInterface databaseModelInterface: oldDatabaseModels)
            {
                DatabaseModel databaseModel = (DatabaseModel) databaseModelInterface;
                databaseModel.databaseInternal = this;
                this.oldDatabaseModels.add(databaseModel);
            }
        }
    }

    boolean isOpened()
    {
        return (database != null);
    }

    public void open()
    {
        open(false, true);
    }

    public void open(boolean enableExternalStorage)
    {
        open(enableExternalStorage, true);
    }

    /**
     * Synchronized on this instance, the same monitor DatabaseModel locks before calling open, so
     * concurrent first uses open only once; a call after a successful open does nothing.
     */
    public synchronized void open(boolean enableExternalStorage, boolean enableWriteAheadLogging)
    {
        if (!isOpened())
        {
            databaseHelper = new DatabaseHelper(context, getDatabaseName(), getDatabaseVersion());
            if (enableWriteAheadLogging)
            {
                databaseHelper.setWriteAheadLoggingEnabled(true);
            }
            try
            {
                // getWritableDatabase may run the helper's onCreate or onUpgrade, which already
                // assign database and the wrapper.
                database = databaseHelper.getWritableDatabase();
            }
            catch (RuntimeException e)
            {
                // Leave nothing half-open, so the next access tries to open again.
                database = null;
                clearDatabaseWrapper();
                throw e;
            }
            // Wrapper creation is skipped when a helper callback already built it.
            setDatabaseWrapper();
        }
    }

    /**
     * Builds one wrapper and hands the same instance to current and old models; a second call does
     * nothing while it is set.
     */
    private void setDatabaseWrapper()
    {
        if (databaseWrapper == null)
        {
            databaseWrapper = new SQLiteDatabaseWrapper();
            for (DatabaseModel databaseModel: (List<DatabaseModel>) databaseModels)
            {
                databaseModel.setDatabaseWrapper(databaseWrapper);
            }
            for (DatabaseModel databaseModel: (List<DatabaseModel>) oldDatabaseModels)
            {
                databaseModel.setDatabaseWrapper(databaseWrapper);
            }
        }
    }

    /**
     * Resets every model to a null wrapper so its next access calls open again.
     */
    private void clearDatabaseWrapper()
    {
        databaseWrapper = null;
        for (DatabaseModel databaseModel: (List<DatabaseModel>) databaseModels)
        {
            databaseModel.setDatabaseWrapper(null);
        }
        for (DatabaseModel databaseModel: (List<DatabaseModel>) oldDatabaseModels)
        {
            databaseModel.setDatabaseWrapper(null);
        }
    }

    protected abstract String getDatabaseName();
    protected abstract int getDatabaseVersion();
    /**
     * Optional hook run inside the helper's onCreate, after all current models' tables exist.
     */
    protected void onCreate(SQLiteDatabase database) {}
    /**
     * Must be ordered by ascending target version; onUpgrade decides which entries to skip.
     */
    protected abstract DatabaseUpgradePerformerToVersion[] getUpgradePerformers();

    /**
     * Variants taking a database are for use inside create and upgrade callbacks; the no-argument
     * drop opens the database on demand.
     */
    public interface DatabaseModelInterface
    {
        void executeCreateTablesIfNotExistSql(SQLiteDatabase database);
        void executeDropTablesSql(SQLiteDatabase database);
        void executeDropTablesSql();
        DatabaseUpgradePerformer getCreateTablesIfNotExistUpgradePerformer();
    }

    public abstract static class DatabaseModel implements DatabaseModelInterface
    {
        /**
         * Volatile so the unsynchronized first check in openDatabaseIfRequired sees a wrapper
         * published by another thread.
         */
        private volatile SQLiteDatabaseWrapper databaseWrapper;
        /**
         * Set by the DatabaseBase constructor; a model never passed to one has no lock object for
         * its first access.
         */
        private DatabaseBase databaseInternal;

        /**
         * Runs the statements one by one, in array order, on the given connection.
         */
        void executeSql(SQLiteDatabase database, String... sqls)
        {
            for (String sql: sqls)
            {
                database.execSQL(sql);
            }
        }

        @Override
        public void executeCreateTablesIfNotExistSql(SQLiteDatabase database)
        {
            executeSql(database, getCreateTablesIfNotExistSql());
        }

        @Override
        public void executeDropTablesSql(SQLiteDatabase database)
        {
            executeSql(database, getDropTablesSql());
        }

        protected abstract String[] getCreateTablesIfNotExistSql();
        protected abstract String[] getDropTablesSql();

        /**
         * Lets an upgrade step create this model's tables, for tables added in a later schema
         * version.
         */
        @Override
        public DatabaseUpgradePerformer getCreateTablesIfNotExistUpgradePerformer()
        {
            return new DatabaseUpgradePerformer()
            {
                @Override
                protected void upgrade(SQLiteDatabase database)
                {
                    executeCreateTablesIfNotExistSql(database);
                }
            };
        }

        private void setDatabaseWrapper(SQLiteDatabaseWrapper databaseWrapper)
        {
            this.databaseWrapper = databaseWrapper;
        }

        /**
         * Double-checked: the lock is taken only while the wrapper is null, and the check is
         * repeated inside so threads that waited do not open again. open(false) keeps write-ahead
         * logging on.
         */
        private void openDatabaseIfRequired()
        {
            if (databaseWrapper == null)
            {
                synchronized (databaseInternal)
                {
                    if (databaseWrapper == null)
                    {
                        databaseInternal.open(false);
                    }
                }
            }
        }

        @Override
        public void executeDropTablesSql()
        {
            openDatabaseIfRequired();
            databaseWrapper.executeSql(getDropTablesSql());
        }

        public void clearTable(String tableName)
        {
            openDatabaseIfRequired();
            // A where clause of "1" matches every row; Android's delete returns the deleted count
            // only when a where clause is given.
            databaseWrapper.delete(tableName, "1", null);
        }

        /**
         * Reads all columns of all rows; the caller must close the returned cursor.
         */
        public CursorWrapper query(String tableName)
        {
            openDatabaseIfRequired();
            return databaseWrapper.query(tableName, null, null, null, null, null, null);
        }

        /**
         * Returns the row ID, or -1 on error, as SQLiteDatabase.replace does.
         */
        public long insertOrReplace(String tableName, ContentValues values)
        {
            openDatabaseIfRequired();
            return databaseWrapper.insertOrReplace(tableName, null, values);
        }
    }

    /**
     * Inner class, so each call reads the outer database field and uses whatever connection is
     * current.
     */
    public class SQLiteDatabaseWrapper
    {
        public long insertOrReplace(String table, String nullColumnHack, ContentValues values)
        {
            return database.replace(table, nullColumnHack, values);
        }

        public int delete(String table, String whereClause, String[] whereArgs)
        {
            return database.delete(table, whereClause, whereArgs);
        }

        public CursorWrapper query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
        {
            return new CursorWrapper(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        }

        public void executeSql(String sql)
        {
            database.execSQL(sql);
        }

        public void executeSql(String... sqls)
        {
            for (String sql: sqls)
            {
                executeSql(sql);
            }
        }
    }

    public static class CursorWrapper
    {
        private final Cursor cursor;

        public CursorWrapper(Cursor cursor)
        {
            this.cursor = cursor;
        }

        /**
         * Name-based getters return null both for a column missing from the result (index -1) and
         * for SQL NULL; the index-based getters below pass straight to the cursor.
         */
        public Boolean getBoolean(String columnName)
        {
            int columnIndex = getColumnIndex(columnName);
            return (columnIndex == -1 || isNull(columnIndex) ? null : getBoolean(columnIndex));
        }

        public String getString(String columnName)
        {
            int columnIndex = getColumnIndex(columnName);
            return (columnIndex == -1 || isNull(columnIndex) ? null : getString(columnIndex));
        }

        public Integer getInt(String columnName)
        {
            int columnIndex = getColumnIndex(columnName);
            return (columnIndex == -1 || isNull(columnIndex) ? null : getInt(columnIndex));
        }

        /**
         * Only 1 counts as true; 0, 2 or -1 give false.
         */
        public boolean getBoolean(int columnIndex)
        {
            return (cursor.getInt(columnIndex) == 1);
        }

        public String getString(int columnIndex)
        {
            return cursor.getString(columnIndex);
        }

        public int getInt(int columnIndex)
        {
            return cursor.getInt(columnIndex);
        }

        public boolean isNull(int columnIndex)
        {
            return cursor.isNull(columnIndex);
        }

        public boolean moveToFirst()
        {
            return cursor.moveToFirst();
        }

        public boolean moveToNext()
        {
            return cursor.moveToNext();
        }

        public int getColumnIndex(String columnName)
        {
            return cursor.getColumnIndex(columnName);
        }

        public void close()
        {
            cursor.close();
        }
    }

    /**
     * Callbacks run inside getWritableDatabase, before open has assigned the connection.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context, String name, int version)
        {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            // Set before the model SQL so the wrapper, and any on-demand model call made during
            // creation, already point at this connection instead of reopening.
            DatabaseBase.this.database = database;
            DatabaseBase.this.setDatabaseWrapper();
            try
            {
                for (DatabaseModel databaseModel: (List<DatabaseModel>) databaseModels)
                {
                    databaseModel.executeCreateTablesIfNotExistSql(database);
                }
                DatabaseBase.this.onCreate(database);
            }
            catch (Throwable e)
            {
                // Any failure becomes a RuntimeException that leaves getWritableDatabase, where
                // open clears its state; SQLiteOpenHelper runs this callback in a transaction, so
                // the partial schema is rolled back.
                throw new RuntimeException("unable to create database");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            DatabaseBase.this.database = database;
            DatabaseBase.this.setDatabaseWrapper();
            try
            {
                // Apply only the performers whose target version is newer than the version reached so far
                int currentDatabaseVersion = oldVersion;
                // Example: oldVersion 3 with targets 2, 4, 5 skips 2, runs 4 then 5, and ends at
                // 5. Any step whose target is not above one already applied is skipped, so the
                // array must ascend.
                for (DatabaseUpgradePerformerToVersion databaseUpgradePerformerToVersion: DatabaseBase.this.getUpgradePerformers())
                {
                    if (databaseUpgradePerformerToVersion.getCurrentDatabaseVersion() > currentDatabaseVersion)
                    {
                        databaseUpgradePerformerToVersion.upgrade(database);
                        currentDatabaseVersion = databaseUpgradePerformerToVersion.getCurrentDatabaseVersion();
                    }
                }
            }
            catch (Throwable e)
            {
                // Logs the versions and stack trace, then rethrows with the cause so open resets
                // and the helper's transaction rolls the upgrade back.
                LogUtils.logError("upgrade_database", e.getMessage() + " (old version " + oldVersion + ", new version " + newVersion + ")\n" + Log.getStackTraceString(e));
                throw new RuntimeException("unable to update database (old version " + oldVersion + ", new version " + newVersion + ")", e);
            }
        }
    }
}
