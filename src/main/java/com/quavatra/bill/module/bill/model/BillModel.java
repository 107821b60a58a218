package com.quavatra.bill.module.bill.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * 账单实体. type 0 is an expense and any other type an income; nameIndex indexes the category names
 * of WriteBillActivity and picIndex the category icon (jz_N / sr_N).
 */
@DatabaseTable(tableName = "BillModel")
public class BillModel extends BaseOrmModel {

    @DatabaseField(columnName = "time")
    public long time;

    @DatabaseField(columnName = "address")
    public String address;

    @DatabaseField(columnName = "extra")
    public String extra;

    @DatabaseField(columnName = "type")
    public int type;

    @DatabaseField(columnName = "nameIndex")
    public int nameIndex;

    @DatabaseField(columnName = "value")
    public double value;

    @DatabaseField(columnName = "picIndex")
    public int picIndex;

    @DatabaseField(columnName = "name")
    public String name;

    /**
     * JSON array of image URLs.
     */
    @DatabaseField(columnName = "billImg")
    public String billImg;

    @DatabaseField(columnName = "picImg")
    public String picImg;

    /**
     * Null for the default account book.
     */
    @DatabaseField(columnName = "account", foreign = true, foreignAutoRefresh = true)
    public AccountModel account;

    @DatabaseField(columnName = "assets", foreign = true, foreignAutoRefresh = true)
    public AssetsModel assets;
}
