package com.beldenia.commerce;

import android.content.Context;

/**
 * Static holder shared by the commerce screens.
 */
public class CommerceApp {

    public static String tag = "";

    /**
     * Only one listener is held at a time. Each setResumeListener call replaces the previous one.
     */
    public interface ResumeListener{
        void onResume();
    }

    private static Context appContext;
    private static ResumeListener resumeListener;

    public static ResumeListener getResumeListener() {
        return resumeListener;
    }

    protected static void setResumeListener(ResumeListener l){
        CommerceApp.resumeListener = l;
    }


    public static Context getContext(){
        return appContext;
    }

    /**
     * Called by the screen that opens the shop, before any shop class reads the context.
     */
    public static void setContext(Context context){
        appContext = context;
    }
    /**
     * Does nothing. refreshData still calls it on each refresh.
     */
    protected static void reset(){
    }


}
