/*
 * Describes the local table row of a funds account, whose fields AssetsRemote copies to and from
 * the cloud.
 */
package com.quavatra.bill.module.bill.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * 资金账户实体
 */
@DatabaseTable(tableName = "AssetsModel")
public class AssetsModel extends BaseOrmModel {
    /**
     * 名称
     */
    @DatabaseField(columnName = "name")
    public String name;
    /**
     * 图片索引
     */
    @DatabaseField(columnName = "picIndex")
    public int picIndex;

    @DatabaseField(columnName = "address")
    public String address;

    @DatabaseField(columnName = "type")
    public int type;

    @DatabaseField(columnName = "value")
    public double value;
    /**
     * Holds JSON array text of {v, t, des} entries, one appended by each AssetsRemote.addHistory
     * call.
     */
    @DatabaseField(columnName = "values")
    public String values;
    @DatabaseField(columnName = "cardNum")
    public String cardNum;
    /**
     * Sent to the cloud under the key "extrs".
     */
    @DatabaseField(columnName = "extra")
    public String extra;

    /**
     * Reset to the current millis whenever a history entry is added.
     */
    @DatabaseField(columnName = "time")
    public long time;
}
