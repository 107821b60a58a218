package com.quavatra.starts.model;

import java.io.Serializable;

/**
 * Next week's horoscope; same fields as {@link WeekStars}.
 */
public class NextWeekStars implements Serializable {

    public String health;
    public String job;
    public String love;
    public String money;
    public String work;
    public String weekth;
}
