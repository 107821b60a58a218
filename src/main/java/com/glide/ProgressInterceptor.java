package com.glide;

import java.util.HashMap;
import java.util.Map;

/**
 * The progress listeners of image downloads, by URL. Image loading reports through
 * getListener(url); a viewer removes its listener once the image is ready.
 */
public class ProgressInterceptor {

    private static final Map<String, ProgressListener> LISTENERS = new HashMap<>();

    public static synchronized void addListener(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static synchronized void removeListener(String url) {
        LISTENERS.remove(url);
    }

    public static synchronized ProgressListener getListener(String url) {
        return LISTENERS.get(url);
    }
}
