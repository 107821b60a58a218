// Stand-in for the ChangeSkin library's com.zhy.changeskin.SkinManager (zhy changeskin, not on Maven Central).
// Skin colours are looked up by name in the app's own resources.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {

    private static SkinManager instance;

    private Context context;
    private ResourceManager resourceManager;
    private final List<Activity> activities = new ArrayList<>();

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        resourceManager = new ResourceManager(this.context);
        IconSkinManager.getInstance().init(this.context);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void register(Activity activity) {
        if (context == null) {
            init(activity);
        }
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Applies skin colours to the views of the tree whose tag reads "skin:colorName:attr", attr being
     * background, textColor or src.
     */
    public void injectSkin(View view) {
        if (view == null || resourceManager == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3) {
                int color = resourceManager.getColor(parts[1]);
                if ("background".equals(parts[2])) {
                    view.setBackgroundColor(color);
                } else if ("textColor".equals(parts[2]) && view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                } else if ("src".equals(parts[2]) && view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(color);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                injectSkin(group.getChildAt(i));
            }
        }
    }
}
