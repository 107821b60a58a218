/*
 * Holds app-wide static state: display metrics, app identity and storage paths, which
 * AppInitializer and PathManager fill in. Until they run, the strings are null and the numbers
 * zero, except the two asset page links and reportLimit. Readers such as AsyncLoader.cacheDir
 * therefore depend on start-up having run first.
 */
package com.quavatra.base.util;

/**
 * Device and app facts filled in at start (BaseApplication, AppInitializer) and read app-wide.
 */
public class DisplayInfo {
    public static String versionName;
    public static int versionCode;
    public static String appVersion;
    public static String channel;
    public static String packageName;
    public static String appName;
    public static String deviceName;

    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
    public static float density;

    public static String rootPath;
    public static String storagePath;
    public static String appDir;

    public static String privacyUrl = "file:////android_asset/privacy.htm";
    public static String agreementUrl = "file:////android_asset/protocol.htm";

    public static String categoryName;
    public static String sourceName;
    public static int reportLimit = 10;
}
