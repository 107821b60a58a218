/*
 * ORM entity for one delivery address, mapped field-for-field to the DeliveryAddressModel table:
 * contact name and phone, a code, the region as name/id pairs for province, city and country, an
 * update time and a street line. DeliveryAddressManager writes the same fields into cloud records
 * of the same names, and the view holder joins the region names and street into one display line.
 */
package com.beldenia.commerce.module.settle.delivery.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

@DatabaseTable(tableName = "DeliveryAddressModel")
public class DeliveryAddressModel extends BaseOrmModel {

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "phone")
    public String phone;

    @DatabaseField(columnName = "code")
    public String code;

    @DatabaseField(columnName = "province")
    public String province;

    @DatabaseField(columnName = "provinceId")
    public String provinceId;

    @DatabaseField(columnName = "city")
    public String city;

    @DatabaseField(columnName = "cityId")
    public String cityId;

    @DatabaseField(columnName = "country")
    public String country;

    @DatabaseField(columnName = "countryId")
    public String countryId;

    @DatabaseField(columnName = "updateTime")
    public long updateTime; // 更新地址的时间

    @DatabaseField(columnName = "street")
    public String street; // 街道地址
}
