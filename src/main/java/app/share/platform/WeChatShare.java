package app.share.platform;

import android.graphics.Bitmap;
import android.view.View;

import app.phonebind.SharePopup;

/**
 * Plain stand-in for sharing a picture to WeChat (scene 0 chat, 1 moments): it goes through the
 * generic share of SharePopup.
 */
public class WeChatShare {

    public static void shareImageToWeChat(View view, int scene, Bitmap bitmap) {
        SharePopup.show(view, bitmap, scene, "wechat");
    }
}
