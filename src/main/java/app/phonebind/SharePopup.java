/*
 * Turns a bitmap, or a title plus link, into an ACTION_SEND intent and gives it to the system
 * chooser. Both public paths end in share, which wraps the intent in a chooser. If the chooser
 * cannot start, share prints the stack trace and does not rethrow.
 */
package app.phonebind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.quavatra.base.util.DensityUtil;

import java.io.File;

/**
 * Plain stand-in for sharing to other apps: it hands the picture (a PNG in the app's cache, through
 * the ImageSelectorProvider) or the text to the system share chooser.
 */
public class SharePopup {

    public static void show(View anchor, Bitmap bitmap) {
        show(anchor, bitmap, 0, "");
    }

    public static void show(View anchor, Bitmap bitmap, int type, String tag) {
        Context context = anchor.getContext();
        // The PNG is always written as share.png under the cache's share folder. A null path means
        // the save failed, and the call ends without sharing.
        String path = DensityUtil.saveBitmap(new File(context.getCacheDir(), "share").getPath(), "share.png", bitmap);
        if (path == null) {
            return;
        }
        // The authority is the package name plus ".imageselector.provider" and must match a
        // declared FileProvider. The read-grant flag below lets the receiving app open the content
        // URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".imageselector.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(context, intent);
    }

    public static void showTextShareDialog(View anchor, Bitmap thumb, String url, String title, String description, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the title, a space, then the url. For example, title "Shoes" and url
        // "u" give "Shoes u".
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        share(anchor.getContext(), intent);
    }

    private static void share(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, "分享到");
        // NEW_TASK lets the chooser start even when the anchor's context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
