package com.quavatra.base.util;

import android.content.Context;

import com.quavatra.base.BaseApplication;

import java.io.File;

/**
 * The app's storage folders: sets DisplayInfo.rootPath / storagePath / appDir.
 */
public class PathManager {
    private static final PathManager INSTANCE = new PathManager();

    public static PathManager getInstance() {
        return INSTANCE;
    }

    /** Makes the folder dirName under the app's external files folder (internal when there is none). */
    public void initRootDir(String dirName) {
        Context context = BaseApplication.instance;
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, dirName);
        if (!root.exists()) {
            root.mkdirs();
        }
        String path = root.getAbsolutePath() + "/";
        DisplayInfo.rootPath = path;
        DisplayInfo.storagePath = path;
        DisplayInfo.appDir = path;
    }
}
