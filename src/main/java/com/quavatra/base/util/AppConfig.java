package com.quavatra.base.util;

/**
 * App-wide constants.
 */
public class AppConfig {
    /** Notification channel of the app's notifications. */
    public static String channelId = "quavatra_bill";
}
