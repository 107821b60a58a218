package com.quavatra.starts.model;

import java.io.Serializable;

/**
 * Tomorrow's horoscope; the scores arrive as "NN%" texts.
 */
public class TomorrowStars implements Serializable {

    public String all;
    public String health;
    public String money;
    public String love;
    public String work;
    public String QFriend;
    public String color;
    public String summary;
    public String number;
}
