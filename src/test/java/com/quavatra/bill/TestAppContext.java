package com.quavatra.bill;

import com.bumptech.glide.request.target.ViewTarget;
import com.quavatra.base.login.ThirdPartyLogin;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.util.ReflectionHelpers;

/**
 * The Application of the tests (Robolectric takes Test + the manifest's name): every test starts a new
 * AppContext in the same JVM, while Glide takes its tag id once per process, and the QQ client and the
 * event bus would keep the last test's application and activities.
 */
public class TestAppContext extends AppContext {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        ReflectionHelpers.setStaticField(ThirdPartyLogin.class, "qqTencent", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
    }
}
