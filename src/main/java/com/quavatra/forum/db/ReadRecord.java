package com.quavatra.forum.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * Table of read posts, one row per post objectId.
 */
@DatabaseTable(tableName = "ReadRecord")
public class ReadRecord extends BaseOrmModel {
    @DatabaseField(columnName = "uuid")
    public String uuid;
}
