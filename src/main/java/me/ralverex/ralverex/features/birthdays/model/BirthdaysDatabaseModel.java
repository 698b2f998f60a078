/*
 * Supplies the SQL that creates and drops the Birthdays table in its eleven-column layout.
 */
package me.ralverex.ralverex.features.birthdays.model;

import me.ralverex.ralverex.features.common.model.DatabaseBase;

public class BirthdaysDatabaseModel extends DatabaseBase.DatabaseModel implements BirthdaysDatabaseModelInterface {
    @Override
    protected String[] getCreateTablesIfNotExistSql() {
        // "if not exists" makes repeated creation harmless; Name, Starred and
        // NotificationLastReceivedMillis are NOT NULL, so every insert must supply them, and _id
        // as integer primary key becomes SQLite's rowid alias.
        return new String[] {
                String.format("create table if not exists %s (%s integer primary key,%s integer,%s text not null,%s text,%s text,%s integer not null,%s text,%s text,%s text,%s text,%s integer not null);",
                        "Birthdays",
                        "_id", "ContactId", "Name", "PhotoUri", "PhotoUrl", "Starred", "BirthdayOriginal", "Birthday", "FacebookId", "FacebookUrl", "NotificationLastReceivedMillis")
        };
    }

    @Override
    protected String[] getDropTablesSql() {
        return new String[] {String.format("drop table if exists %s;", "Birthdays")};
    }
}
