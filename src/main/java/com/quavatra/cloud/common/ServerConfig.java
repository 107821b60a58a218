package com.quavatra.cloud.common;

/**
 * The one place that says which machine the code's servers are. The code keeps its own URLs
 * (http://data.app.example/..., https://api.example/..., http://sync.timehost.example/...);
 * url() replaces their scheme and host by {@link #host}, so every call goes to the local
 * stand-in server. Set with -Dquavatra.server=http://127.0.0.1:PORT or by assigning host.
 */
public class ServerConfig {

    public static String host = System.getProperty("quavatra.server", "http://127.0.0.1:8765");

    /**
     * Returns the given URL with "scheme://host[:port]" replaced by {@link #host}; path and query
     * stay as they are.
     */
    public static String url(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('/', start + 3);
        String rest = end < 0 ? "" : url.substring(end);
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return base + rest;
    }
}
