// Stand-in for LeanCloud's com.avos.avoscloud.SaveCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
