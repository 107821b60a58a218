/*
 * Supplies Universal Image Loader display options and turns a content or file Uri into a local
 * file path. Both option builders cache in memory and on disk, decode as RGB_565 and honour EXIF
 * orientation, so they currently produce identical settings.
 */
package com.beldenia.commerce.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    /**
     * 展示图片配置
     */
    public static DisplayImageOptions buildCachedImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        return builder.build();
    }

    /**
     * 展示图片配置
     */
    public static DisplayImageOptions buildImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        return builder.build();
    }

    /**
     * 传入uri, 得到本地文件地址
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String fileName = null;
        // A Uri without a scheme is treated like a file Uri, and its path is returned as is.
        if (scheme == null)
            fileName = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            fileName = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are resolved through the MediaStore DATA column of the first matching
            // row. A null cursor, no rows or a missing column all leave fileName null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        fileName = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        // Schemes other than file and content also return null.
        return fileName;
    }
}
