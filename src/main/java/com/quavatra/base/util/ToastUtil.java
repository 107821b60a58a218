package com.quavatra.base.util;

/**
 * Short toasts; the same messages as {@link Logger}.
 */
public class ToastUtil {
    public static void show(String text) { Logger.showMessage(text); }

    public static void showToast(String text) { Logger.showMessage(text); }
}
