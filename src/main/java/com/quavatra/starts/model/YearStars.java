package com.quavatra.starts.model;

import java.io.Serializable;

/**
 * This year's horoscope; mima, health, love, finance and career hold one-text JSON arrays
 * (["..."]), luckeyStone a plain text.
 */
public class YearStars implements Serializable {

    public String mima;
    public String health;
    public String love;
    public String finance;
    public String career;
    public String luckeyStone;
}
