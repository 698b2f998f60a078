/*
 * Supplies create and drop SQL for the Birthdays table in an eight-column layout without PhotoUrl,
 * FacebookId and FacebookUrl.
 */
package me.ralverex.ralverex.features.birthdays.model;

import me.ralverex.ralverex.features.common.model.DatabaseBase;

public class BirthdaysDatabaseModelVersion5 extends DatabaseBase.DatabaseModel {
    @Override
    protected String[] getCreateTablesIfNotExistSql() {
        String TABLE_NAME = "Birthdays";
        // These columns equal the full model minus the three appended by the upgrade performer, so
        // an upgraded table holds the same columns, though in a different order.
        return new String[] {
                String.format("create table if not exists %s (%s integer primary key,%s integer,%s text not null,%s text,%s integer not null,%s text,%s text,%s integer not null);",
                        TABLE_NAME,
                        "_id", "ContactId", "Name", "PhotoUri", "Starred", "BirthdayOriginal", "Birthday", "NotificationLastReceivedMillis")
        };
    }

    @Override
    protected String[] getDropTablesSql() {
        String TABLE_NAME = "Birthdays";
        return new String[] {String.format("drop table if exists %s;", TABLE_NAME)};
    }
}
