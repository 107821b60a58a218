/*
 * Routes every entry point to showMessage, which writes the text to logcat and then shows it as a
 * toast on the main thread. A call already on the main thread shows it at once; any other call
 * posts it through a main-looper Handler. Nothing is shown while BaseApplication.instance is null.
 */
package com.quavatra.base.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quavatra.base.BaseApplication;

/**
 * User messages: every call shows its text to the user as a toast (from any thread).
 */
public class Logger {
    private static final String TAG = "quavatra";
    /**
     * Bound to the main looper; it is created by init or lazily by the first message from another
     * thread.
     */
    private static Handler handler;

    public static void init() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static void showMessage(final String text, final int duration) {
        // String.valueOf turns a null text into "null" for the log line.
        Log.i(TAG, String.valueOf(text));
        if (BaseApplication.instance == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.instance, text, duration).show();
            }
        };
        // Toasts need a thread with a Looper, which is why calls from other threads are posted to
        // the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            if (handler == null) {
                init();
            }
            handler.post(show);
        }
    }

    public static void showMessage(String text) { showMessage(text, Toast.LENGTH_SHORT); }

    // Other names the callers use for the same message.
    public static void e(String text) { showMessage(text); }

    public static void error(String text) { showMessage(text); }

    public static void toast(String text) { showMessage(text); }

    public static void log(String text) { showMessage(text); }

    public static void show(String text) { showMessage(text); }

    public static void showToast(String text) { showMessage(text); }

    public static void showToastWithDuration(String text, int duration) { showMessage(text, duration); }
}
