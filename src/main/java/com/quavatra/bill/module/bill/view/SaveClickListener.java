/*
 * Saves the image on the current page: it takes the URL at the scroll layout's current screen
 * index in the owner's imageUrls, loads it again through Glide as a bitmap and hands it to
 * SaveImageTarget.
 */
package com.quavatra.bill.module.bill.view;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

class SaveClickListener implements View.OnClickListener {
    final ImageViewerDialog owner;
    final Context context;

    SaveClickListener(ImageViewerDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Any exception, such as a null imageUrls before show or an index outside the array, is
        // printed and the click does nothing.
        try {
            Glide.with(context).load(owner.imageUrls.get(owner.scrollLayout.getCurrentScreen()).toString()).asBitmap().into(new SaveImageTarget(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
