/*
 * Delivers MUListener results on the Android main thread. A lazily created shared instance owns a
 * Handler bound to the main looper, and each post method schedules a Runnable that reports success
 * when errorStr is null and otherwise wraps errorStr in an MUException. Delivery is asynchronous,
 * so the listener runs after the post method has returned.
 */
package com.quavatra.cloud.util;

import android.os.Handler;
import android.os.Looper;

import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;

import java.util.List;

public class MuToastUtil {

    public static MuToastUtil _instance;

    /**
     * Bound to the main looper when the instance is created, so the post methods can be called
     * from any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static MuToastUtil getInstance() {
        if (_instance == null) {
            _instance = new MuToastUtil();
        }
        return _instance;
    }

    public void postListDone(final MUListener listener, final List<MUObject> list, final int code, final String errorStr) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorStr == null) {
                        if (listener != null) {
                            listener.done(list, null);
                        }
                    } else {
                        if (listener != null) {
                            // On failure the list is dropped, and the overload of done that takes
                            // the code receives the error instead.
                            listener.done(code, new MUException(errorStr));
                        }
                    }
                }
            });
        }

    }

    public void postDone(final MUListener listener, final int code, final String errorStr) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorStr == null) {
                        if (listener != null) {
                            listener.done(code, null);
                        }
                    } else {
                        if (listener != null) {
                            listener.done(code, new MUException(errorStr));
                        }
                    }
                }
            });
        }

    }
}
