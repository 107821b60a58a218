// Stand-in for the Matisse image picker's Glide image engine (not on Maven Central under these names). Implements
// Matisse's engine interface com.zhihu.matisse.engine.ImageEngine with Glide 3.
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideEngine implements com.zhihu.matisse.engine.ImageEngine {

    /** Full image, resized to resizeX x resizeY. */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).override(resizeX, resizeY).fitCenter().into(imageView);
    }

    /** Square thumbnail of side resize, with placeholder while loading. */
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).asBitmap().placeholder(placeholder).override(resize, resize).centerCrop().into(imageView);
    }

    /** Animated gif, resized to resizeX x resizeY. */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).asGif().override(resizeX, resizeY).into(imageView);
    }

    /** Square thumbnail of a gif (its first frame), with placeholder while loading. */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).asBitmap().placeholder(placeholder).override(resize, resize).centerCrop().into(imageView);
    }
}
