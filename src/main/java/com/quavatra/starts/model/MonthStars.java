/*
 * Holds this month's texts, which StarsApi fills by field name from the service's JSON.
 */
package com.quavatra.starts.model;

import java.io.Serializable;

/**
 * This month's horoscope.
 */
public class MonthStars implements Serializable {

    public String all;
    public String health;
    public String love;
    public String money;
    public String work;
}
