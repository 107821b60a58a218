package com.quavatra.bill;

import android.support.v4.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;
import com.quavatra.base.login.ThirdPartyLogin;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.sync.BillUploader;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The Application of the tests (Robolectric takes Test + the manifest's name): every test starts a new
 * AppContext in the same JVM, while Glide takes its tag id once per process, and the QQ client, the
 * event bus, the chosen book, the settings cache, the upload flag and FileProvider's roots (the
 * cache folder) would keep the last test's.
 */
public class TestAppContext extends AppContext {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        ReflectionHelpers.setStaticField(ThirdPartyLogin.class, "qqTencent", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "currentAccount", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "loaded", false);
        UserSettingStore.clearCache();
        BillUploader.isUploading = false;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        super.onCreate();
    }
}
