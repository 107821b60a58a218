package com.beldenia.commerce.module.order.model;

import java.util.Date;

/**
 * Paging state of one orders tab.
 */
public class OrderPageModel {
    /**
     * Status the tab shows; empty for all.
     */
    public String statusFilter;
    /**
     * updatedAt of the last order loaded; null before the first page.
     */
    public Date lastUpdatedAt;
    public boolean loading;
    public boolean noMore;
    public int pageSize = 10;
    /**
     * Number of the latest page request; an answer to an older one is dropped.
     */
    public int request;
}
