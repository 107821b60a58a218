/*
 * Glide target for a save request: when the decoded bitmap arrives, it is written through the
 * owner's saveBitmap under a millisecond-time file name, and the returned path is logged, which is
 * null if writing failed.
 */
package com.quavatra.bill.module.bill.view;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quavatra.base.util.Logger;

class SaveImageTarget extends SimpleTarget<Bitmap> {
    final SaveClickListener clickListener;

    SaveImageTarget(SaveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        // The name ends in ".jpg" to match the JPEG that saveBitmap encodes.
        Logger.e("图片已经保存至：" + clickListener.owner.saveBitmap(clickListener.context, bitmap, System.currentTimeMillis() + ".jpg"));
    }
}
