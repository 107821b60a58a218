package com.quavatra.bill;

import com.bumptech.glide.request.target.ViewTarget;

import org.robolectric.util.ReflectionHelpers;

/**
 * The Application of the tests (Robolectric takes Test + the manifest's name): every test starts a new
 * AppContext in the same JVM, while Glide takes its tag id once per process.
 */
public class TestAppContext extends AppContext {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        super.onCreate();
    }
}
