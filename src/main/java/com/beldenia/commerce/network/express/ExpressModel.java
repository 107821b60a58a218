/*
 * Data holder for a shipment tracking result: carrier names, status, an error code, the tracking
 * id and a time, with the tracking entries kept as ExpressItem objects in itemList.
 */
package com.beldenia.commerce.network.express;

import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "ExpressModel")
public class ExpressModel extends BaseOrmModel {

    public String comNameCn;
    public String comNameEn;
    public String status;
    public String error_code;
    public String expressId;
    public long time;

    public static class ExpressItem implements Serializable {
        public String dateTime;
        public String remark;
        public String zone;
    }

    /**
     * Starts empty, so itemList is non-null even before any entries are added.
     */
    public ArrayList<ExpressItem> itemList = new ArrayList<>();
}
