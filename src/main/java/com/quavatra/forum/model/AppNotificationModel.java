package com.quavatra.forum.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * Local cache of the app notifications, one row per notification (objectId comes from
 * BaseOrmModel).
 */
@DatabaseTable(tableName = "AppNotificationModel")
public class AppNotificationModel extends BaseOrmModel {
    @DatabaseField(columnName = "objectStr")
    public String objectStr;
}
