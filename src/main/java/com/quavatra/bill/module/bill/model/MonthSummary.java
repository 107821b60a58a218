package com.quavatra.bill.module.bill.model;

import java.io.Serializable;

/**
 * Totals of one month for the year summary.
 */
public class MonthSummary implements Serializable {
    public double income;
    public double expend;
    public double balance;
}
