/*
 * Abstract Application base; the app subclass supplies the channel, the app key and the database
 * create and upgrade hooks. onCreate stores itself in the static instance before anything else
 * runs, so static helpers such as PrefsCache can reach a Context. It then sets up logging, the
 * Glide tag id, app initialisation and version info, and installs the default HTTPS socket
 * factory. A static main-thread Handler lets any thread post work to the UI thread.
 */
package com.quavatra.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.ViewTarget;
import com.j256.ormlite.support.ConnectionSource;
import com.quavatra.base.util.init.AppInitializer;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class BaseApplication extends Application {
    public abstract String getChannel();

    public abstract String getAppKey();

    public abstract int getDbVersion();

    public abstract void onCreateTables(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgradeTables(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public static BaseApplication instance;

    public static IWXAPI wxApi;

    /**
     * Bound to the main Looper when the class loads, so posting works from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    public static void postToMainDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, since helpers reach the Context through instance.
        instance = this;
        Logger.init();
        ViewTarget.setTagId(R.id.glide_tag);

        AppInitializer.init();

        try {
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(getPackageName(), 0);
            DisplayInfo.versionName = packageInfo.versionName;
            DisplayInfo.versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // Fallback version values used when the package lookup throws.
            DisplayInfo.versionName = "1.1.0";
            DisplayInfo.versionCode = 2;
            e.printStackTrace();
        }
        installDefaultSsl();
    }

    private void installDefaultSsl() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            factory.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, factory.getTrustManagers(), new SecureRandom());
            // If any earlier step throws, this line is skipped and the previous default factory
            // stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }
}
