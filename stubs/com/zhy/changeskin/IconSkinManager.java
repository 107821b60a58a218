// Stand-in for the ChangeSkin icon-skin manager (obfuscated com.zhy.changeskin.a in the app, not on Maven Central).
// The current icon skin's name and its drawables, looked up by name in the app's own resources.
package com.zhy.changeskin;

import android.content.Context;

public class IconSkinManager {

    private static IconSkinManager instance;

    private ResourceManager resourceManager;
    private String currentSkinName = "";

    public static IconSkinManager getInstance() {
        if (instance == null) {
            instance = new IconSkinManager();
        }
        return instance;
    }

    void init(Context context) {
        resourceManager = new ResourceManager(context);
    }

    /** Empty for the default skin. */
    public String getCurrentSkinName() {
        return currentSkinName;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
