package com.quavatra.bill.module.bill.model;

import java.io.Serializable;

/**
 * One entry of an asset's value history: the amount, when it was set and a description.
 */
public class ValueRecord implements Serializable {
    public double value;
    public long time;
    public String des;
}
