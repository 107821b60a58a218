package com.quavatra.bill.imageselector.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Tells whether a picked image's path names a readable, non-empty file.
 */
public class ImageFileChecker {

    public static boolean isValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
