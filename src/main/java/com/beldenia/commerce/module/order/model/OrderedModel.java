package com.beldenia.commerce.module.order.model;

import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;
import com.quavatra.base.db.BaseOrmModel;

import java.util.Date;
import java.util.List;

/**
 * An order as read from "CommerceOrderedModel": the ordered items, trade data, status and express.
 * expressId, expressCompany and express hold JSON arrays of {"name": ...}, index for index.
 */
public class OrderedModel extends BaseOrmModel {
    public List<CommerceOrderedModel> list;
    public String tradeNo;
    public String payMethod;
    public String status;
    public long time;
    public Date updatedAt;
    public int identification;
    public DeliveryAddressModel deliveryAddress;
    public String expressId;
    public String expressCompany;
    public String express;
    public String remind;
    /**
     * True once the row shows all items instead of the first two.
     */
    public boolean expanded;
}
