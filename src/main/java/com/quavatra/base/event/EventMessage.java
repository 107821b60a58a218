package com.quavatra.base.event;

import android.app.Activity;

import com.quavatra.base.listener.ResultCallback;

/**
 * The app's EventBus event: what it is (what), who asks (activity), who gets the result
 * (callback), and a text payload (data / message).
 */
public class EventMessage {
    public int what;
    public Activity activity;
    public ResultCallback callback;
    public String data;
    public String message;

    public EventMessage(int what) {
        this.what = what;
    }
}
