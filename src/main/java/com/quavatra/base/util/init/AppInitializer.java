/*
 * Runs the start-up steps in order, and needs BaseApplication.instance to be set because each step
 * reads it. First it copies screen metrics and app identity into DisplayInfo. Then PathManager
 * creates the storage root under "quavatra/" plus the package name and sets the path fields. Last
 * it configures the Universal Image Loader singleton with memory and disk caching.
 */
package com.quavatra.base.util.init;

import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.PathManager;

/**
 * App start: device facts into DisplayInfo, storage folders, the image loader.
 */
public class AppInitializer {

    public static void init() {
        BaseApplication app = BaseApplication.instance;

        // The same pixel sizes go into both the screen and plain width/height fields, and they
        // reflect the orientation at the moment init runs.
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        DisplayInfo.screenWidth = dm.widthPixels;
        DisplayInfo.screenHeight = dm.heightPixels;
        DisplayInfo.width = dm.widthPixels;
        DisplayInfo.height = dm.heightPixels;
        DisplayInfo.density = dm.density;

        DisplayInfo.packageName = app.getPackageName();
        ApplicationInfo info = app.getApplicationInfo();
        CharSequence label = info.loadLabel(app.getPackageManager());
        // A null label becomes an empty name rather than null.
        DisplayInfo.appName = label == null ? "" : label.toString();
        DisplayInfo.channel = app.getChannel();
        DisplayInfo.deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        try {
            // appVersion stays null if the lookup throws; versionName and versionCode are not
            // filled in here.
            DisplayInfo.appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come before any cache path is built, since AsyncLoader.cacheDir reads
        // DisplayInfo.rootPath.
        PathManager.getInstance().initRootDir("quavatra/" + app.getPackageName());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // A lower thread priority keeps decoding behind UI work, and MD5 names the disk-cache
        // files. LIFO loads the most recently requested image first, and only one size of each
        // image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // The singleton must be initialised before any image is displayed through it.
        ImageLoader.getInstance().init(config);
    }
}
