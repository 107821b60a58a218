package com.quavatra.bill.module.bill.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * 账本实体. colorIndex is the 1-based cell of the colour grid in AddAccountActivity.
 */
@DatabaseTable(tableName = "AccountModel")
public class AccountModel extends BaseOrmModel {

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "colorIndex")
    public int colorIndex;
}
