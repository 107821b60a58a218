package com.quavatra.bill.module.settings;

/**
 * The sound and vibration settings, loaded from the prefs at the start (BillMainActivity).
 */
public class SettingFlags {
    public static boolean needSound, needVibrate;
}
