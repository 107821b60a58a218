/*
 * Maps the PraiseRecord table through ORMLite, adding a single uuid column to whatever
 * BaseOrmModel declares.
 */
package com.quavatra.forum.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

@DatabaseTable(tableName = "PraiseRecord")
public class PraiseRecord extends BaseOrmModel {
    @DatabaseField(columnName = "uuid")
    public String uuid;
}
