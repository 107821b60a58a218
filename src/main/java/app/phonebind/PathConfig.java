package app.phonebind;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.quavatra.base.listener.ImageLoadListener;
import com.quavatra.base.util.AsyncLoader;

import java.io.File;

/**
 * Picture cache of rich-text contents (posts, answers): a remote image is kept as
 * picPath + url.hashCode(); contents are shown as plain text.
 */
public class PathConfig {
    /** Folder of the cached pictures (set by callers to DisplayInfo.rootPath + "diary/pic/"). */
    public static String picPath;
    /** The same folder, as the forum names it. */
    public static String downloadPath;

    /** The text without tags, e.g. "hi<img src=\"x\"/> <b>you</b>" -> "hi you". */
    public static String stripHtml(String content) {
        if (content == null) {
            return "";
        }
        String text = content.replaceAll("<img[^>]*>", "");
        return Html.fromHtml(text).toString();
    }

    public static String toPlainText(String content) {
        return stripHtml(content);
    }

    /**
     * Local file of an image URL: the file itself for file:// URLs, else the cached copy. When the
     * copy is not there yet, the download starts (the listener hears when it is done) and null is
     * returned.
     */
    public static String getLocalPath(String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("file://")) {
            String path = url.substring("file://".length());
            return new File(path).exists() ? path : null;
        }
        File cached = new File(AsyncLoader.cacheDir() + url.hashCode());
        if (cached.exists()) {
            return cached.getAbsolutePath();
        }
        AsyncLoader loader = new AsyncLoader();
        loader.setUrl(url);
        loader.start(listener);
        return null;
    }

    /**
     * Shows the content's plain text in the view and returns the local file of its first image
     * (null when it has none or it is still downloading). All callers pass false for full.
     */
    public static String bindContent(TextView view, String content, boolean full, ImageLoadListener listener) {
        view.setText(stripHtml(content).trim());
        if (content == null) {
            return null;
        }
        int start = content.indexOf("<img src=\"");
        if (start == -1) {
            return null;
        }
        start += "<img src=\"".length();
        int end = content.indexOf('"', start);
        if (end == -1) {
            return null;
        }
        return getLocalPath(content.substring(start, end), listener);
    }

    public static String showText(TextView view, String content, boolean full, ImageLoadListener listener) {
        return bindContent(view, content, full, listener);
    }
}
