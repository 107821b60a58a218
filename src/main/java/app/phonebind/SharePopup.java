package app.phonebind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Plain stand-in for sharing to other apps: it hands the text to the system share chooser.
 */
public class SharePopup {

    public static void show(View anchor, Bitmap bitmap) {
        show(anchor, bitmap, 0, "");
    }

    public static void show(View anchor, Bitmap bitmap, int type, String tag) {
        share(anchor.getContext(), "分享图片");
    }

    public static void showTextShareDialog(View anchor, Bitmap thumb, String url, String title, String description, String imageUrl) {
        share(anchor.getContext(), title + " " + url);
    }

    private static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "分享到");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
