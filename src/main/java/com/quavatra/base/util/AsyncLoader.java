/*
 * Downloads the image at url on the shared background pool into the cache folder, naming the file
 * after the URL's hashCode. The body goes to a .tmp file first and is renamed into place, so a
 * partly written download never sits under the final name. The listener then gets either the
 * absolute cached path or the exception. url is read when the task runs, not when start is called,
 * so setUrl must come before that point.
 */
package com.quavatra.base.util;

import com.quavatra.base.listener.ImageLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image URL in the background into the picture cache
 * (DisplayInfo.rootPath + "diary/pic/" + url.hashCode()) and tells the listener.
 */
public class AsyncLoader {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static String cacheDir() {
        return DisplayInfo.rootPath + "diary/pic/";
    }

    public void start(final ImageLoadListener listener) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(cacheDir());
                // The file name is the decimal hashCode of the URL, so two URLs with the same hash
                // share one cache file.
                File file = new File(dir, String.valueOf(url.hashCode()));
                File temp = new File(dir, url.hashCode() + ".tmp");
                HttpURLConnection connection = null;
                try {
                    dir.mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    InputStream in = connection.getInputStream();
                    try {
                        FileOutputStream out = new FileOutputStream(temp);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // renameTo reports failure by its return value rather than by throwing, so it
                    // is turned into an IOException to reach the catch and onLoadFailed.
                    if (!temp.renameTo(file)) {
                        throw new java.io.IOException("cannot write " + file);
                    }
                    if (listener != null) {
                        // Both listener callbacks run on the pool thread, not on the main thread.
                        listener.onContentReady(AsyncLoader.this, file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    // Removes a partial temp file so a later retry starts clean; the final file is
                    // left as it was.
                    temp.delete();
                    if (listener != null) {
                        listener.onLoadFailed(AsyncLoader.this, e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
