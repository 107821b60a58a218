package com.quavatra.forum.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * Table of votes cast on this device: the post objectId and the chosen option index.
 */
@DatabaseTable(tableName = "VoteRecord")
public class VoteRecord extends BaseOrmModel {
    @DatabaseField(columnName = "uuid")
    public String uuid;
    @DatabaseField(columnName = "choiceIndex")
    public int index;
}
