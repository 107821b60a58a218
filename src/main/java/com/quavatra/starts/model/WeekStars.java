package com.quavatra.starts.model;

import java.io.Serializable;

/**
 * This week's horoscope; each text carries its label ("健康：...").
 */
public class WeekStars implements Serializable {

    public String health;
    public String job;
    public String love;
    public String money;
    public String work;
    public String weekth;
}
